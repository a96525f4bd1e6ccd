// Stand-in for the Paper server API: something other plugins can tag (e.g. "NPC" on fake players).
package org.bukkit.metadata;

public interface Metadatable {
    boolean hasMetadata(String key);
}
