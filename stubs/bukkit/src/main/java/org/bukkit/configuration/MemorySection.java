// Stand-in for the Paper server API: a configuration section over parsed YAML maps, with the
// plugin's own config.yml as defaults.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {
    private final Map<?, ?> values;
    private final Map<?, ?> defaults;

    public MemorySection(Map<?, ?> values, Map<?, ?> defaults) {
        this.values = values == null ? Collections.emptyMap() : values;
        this.defaults = defaults == null ? Collections.emptyMap() : defaults;
    }

    /** The raw value at a dotted path, or null. */
    private static Object find(Map<?, ?> root, String path) {
        Object at = root;
        for (String key : path.split("\\.", -1)) {
            if (!(at instanceof Map)) {
                return null;
            }
            Object next = null;
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) at).entrySet()) {
                if (String.valueOf(entry.getKey()).equals(key)) {
                    next = entry.getValue();
                }
            }
            at = next;
        }
        return at;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<?, ?> entry : values.entrySet()) {
            String key = String.valueOf(entry.getKey());
            keys.add(key);
            if (deep && entry.getValue() instanceof Map) {
                for (String below : new MemorySection((Map<?, ?>) entry.getValue(), null).getKeys(true)) {
                    keys.add(key + "." + below);
                }
            }
        }
        return keys;
    }

    @Override
    public Object get(String path) {
        Object value = find(values, path);
        Object def = find(defaults, path);
        if (value == null) {
            return def instanceof Map ? new MemorySection((Map<?, ?>) def, null) : def;
        }
        if (value instanceof Map) {
            // Each read wraps the map in a new section, so two reads of one path give different
            // objects; Bukkit returns the one section it stores.
            return new MemorySection((Map<?, ?>) value, def instanceof Map ? (Map<?, ?>) def : null);
        }
        return value;
    }

    @Override
    public boolean contains(String path) {
        return get(path) != null;
    }

    @Override
    public boolean getBoolean(String path) {
        Object def = find(defaults, path);
        return getBoolean(path, def instanceof Boolean && (Boolean) def);
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        Object value = find(values, path);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    @Override
    public String getString(String path) {
        Object def = find(defaults, path);
        return getString(path, def == null ? null : def.toString());
    }

    @Override
    public String getString(String path, String def) {
        Object value = find(values, path);
        return value == null ? def : value.toString();
    }

    @Override
    public int getInt(String path, int def) {
        Object value = find(values, path);
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    @Override
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        Object list = get(path);
        if (list instanceof List) {
            for (Object item : (List<?>) list) {
                // Any Number passes here, BigInteger included; Bukkit keeps only strings and
                // primitive wrappers.
                if (item instanceof String || item instanceof Number || item instanceof Boolean
                        || item instanceof Character) {
                    out.add(String.valueOf(item));
                }
            }
        }
        return out;
    }

    @Override
    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> out = new ArrayList<>();
        Object list = get(path);
        if (list instanceof List) {
            for (Object item : (List<?>) list) {
                if (item instanceof Map) {
                    out.add((Map<?, ?>) item);
                }
            }
        }
        return out;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        // When only the defaults hold a section, Bukkit creates an empty one at that path in the
        // configuration; here nothing is added.
        Object value = get(path);
        return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
    }
}
