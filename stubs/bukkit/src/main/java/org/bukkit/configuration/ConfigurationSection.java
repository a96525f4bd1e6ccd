// Stand-in for the Paper server API: a section of a YAML configuration, read by dotted paths.
package org.bukkit.configuration;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ConfigurationSection {
    /** The keys in file order; {@code deep} adds the dotted paths below them. */
    Set<String> getKeys(boolean deep);

    /** The value, or the default's; a map comes back as a ConfigurationSection. */
    Object get(String path);

    /** Whether the path has a value here or in the defaults. */
    boolean contains(String path);

    boolean getBoolean(String path);

    boolean getBoolean(String path, boolean def);

    String getString(String path);

    String getString(String path, String def);

    int getInt(String path, int def);

    List<String> getStringList(String path);

    List<Map<?, ?>> getMapList(String path);

    ConfigurationSection getConfigurationSection(String path);
}
