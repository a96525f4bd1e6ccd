// Stand-in for the Paper server API: a plugin's loaded config.yml.
package org.bukkit.configuration.file;

import java.util.Map;

import org.bukkit.configuration.MemorySection;

public abstract class FileConfiguration extends MemorySection {
    protected FileConfiguration(Map<?, ?> values, Map<?, ?> defaults) {
        super(values, defaults);
    }
}
