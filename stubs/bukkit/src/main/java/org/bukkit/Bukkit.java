// Stand-in for the Paper server API: the static entry point, answered by the stand-in server.
package org.bukkit;

import dev.ixvavex.stub.bukkit.StubServer;

import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static volatile StubServer server;

    private Bukkit() {
    }

    /** Set by the stand-in server when it starts. */
    public static void setServer(StubServer running) {
        server = running;
    }

    public static Messenger getMessenger() {
        return server;
    }

    public static PluginManager getPluginManager() {
        return server;
    }

    public static BukkitScheduler getScheduler() {
        return server;
    }

    /** The online player with this id, or null. */
    public static Player getPlayer(UUID id) {
        return server.player(id);
    }

    /** The online player with exactly this name, case aside, or null. */
    public static Player getPlayerExact(String name) {
        return server.playerExact(name);
    }

    /** Paper's lookup of a loaded entity by id, players included. */
    public static Entity getEntity(UUID id) {
        return server.entity(id);
    }

    public static ConsoleCommandSender getConsoleSender() {
        return server.console();
    }

    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        return server.dispatch(sender, commandLine);
    }

    public static String getServerName() {
        return server.serverName();
    }

    public static String getMotd() {
        return server.motd();
    }
}
