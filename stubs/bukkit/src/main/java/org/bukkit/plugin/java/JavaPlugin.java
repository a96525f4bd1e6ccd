// Stand-in for the Paper server API: the base of a plugin's main class. The stand-in server
// constructs it from plugin.yml and hands it its name, data folder, logger and jar.
package org.bukkit.plugin.java;

import dev.ixvavex.stub.bukkit.StubServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private final StubServer.Loaded loaded;
    private FileConfiguration config;

    protected JavaPlugin() {
        loaded = StubServer.LOADING.get();
        if (loaded == null) {
            throw new IllegalStateException(getClass().getName() + " must be loaded by the server from its plugin.yml");
        }
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    /** A command of this plugin's plugin.yml; false shows its usage. */
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    @Override
    public Logger getLogger() {
        return loaded.logger;
    }

    public File getDataFolder() {
        return loaded.dataFolder;
    }

    /** Copies the jar's config.yml into the data folder unless one is there. */
    public void saveDefaultConfig() {
        File file = new File(getDataFolder(), "config.yml");
        if (file.exists()) {
            return;
        }
        URL resource = loaded.resource("config.yml");
        if (resource == null) {
            throw new IllegalArgumentException("The plugin has no config.yml resource");
        }
        try (InputStream in = resource.openStream()) {
            Files.createDirectories(getDataFolder().toPath());
            Files.copy(in, file.toPath());
        } catch (Exception failed) {
            getLogger().log(Level.SEVERE, "Could not save config.yml to " + file, failed);
        }
    }

    /** Reads the data folder's config.yml, with the jar's config.yml as defaults. */
    public void reloadConfig() {
        Map<?, ?> values = null;
        File file = new File(getDataFolder(), "config.yml");
        try {
            if (file.exists()) {
                values = StubServer.yaml(file.toURI().toURL());
            }
        } catch (Exception bad) {
            getLogger().log(Level.SEVERE, "Could not load " + file, bad);
        }
        URL defaults = loaded.resource("config.yml");
        Map<?, ?> jar = null;
        try {
            jar = defaults == null ? null : StubServer.yaml(defaults);
        } catch (Exception bad) {
            getLogger().log(Level.SEVERE, "Could not load the jar's config.yml", bad);
        }
        config = new FileConfiguration(values, jar) {
        };
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }
}
