package dev.ixvavex.api.statue;

import java.util.Collection;

/**
 * Client-only statues, each identified by an explicit id.
 */
public interface StatueApi {
	/**
	 * Places one statue. Later remove calls find it by its id.
	 */
	void place(Statue statue);

	/** Remove one or more statues by id. */
	void remove(String... ids);

	/** Remove every statue owned by the calling plugin. */
	void clear();

	/** Current statues owned by the calling plugin. */
	Collection<Statue> placed();
}
