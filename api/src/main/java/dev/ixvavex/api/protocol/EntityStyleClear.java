/*
 * Lists entity ids whose styles should be cleared. write sends each id as its own field-1 string,
 * and read collects them back in order, keeping at most MAX_LIST.
 */
package dev.ixvavex.api.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Clears the styles of the listed entities. */
public final class EntityStyleClear implements Message {
	public final List<String> entities;

	public EntityStyleClear(List<String> entities) {
		// A copy wrapped read-only; null yields an empty list, which writes no fields at all.
		this.entities = entities == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(entities));
	}

	public int type() {
		return TehoProtocol.ENTITY_STYLE_CLEAR;
	}

	public void write(WireWriter out) {
		for (String x : entities) {
			out.string(1, x);
		}
	}

	static EntityStyleClear read(WireReader in) {
		List<String> entities = new ArrayList<String>();
		while (in.hasNext()) {
			switch (in.nextField()) {
				case 1:
					String entitiesItem = in.readString(TehoProtocol.MAX_STRING);
					// Ids beyond MAX_LIST are read and discarded rather than treated as an error.
					if (entities.size() < TehoProtocol.MAX_LIST) {
						entities.add(entitiesItem);
					}
					break;
				default:
					in.skip();
					break;
			}
		}
		return new EntityStyleClear(entities);
	}

	@Override public String toString() { return "EntityStyleClear{entities=" + entities + "}"; }
}
