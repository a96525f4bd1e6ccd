// Stand-in for Minecraft's dedicated server: its player list, commands, MOTD and the queue of tasks
// that run on the server thread (whoever drives the server calls runTasks).
package net.minecraft.server;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.commands.Commands;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final PlayerList players = new PlayerList();
    private final Commands commands = new Commands();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final String motd;

    public MinecraftServer(String motd) {
        this.motd = motd;
    }

    public PlayerList getPlayerList() {
        return players;
    }

    public Commands getCommands() {
        return commands;
    }

    public String getMotd() {
        return motd;
    }

    /** Queues the task for the server thread. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs queued tasks, and those they queue, until none is left; call it on the server thread. */
    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }
}
