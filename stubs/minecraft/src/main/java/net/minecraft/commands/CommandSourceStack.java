// Stand-in for Minecraft's CommandSourceStack: who runs a command (a player, or the console when
// the player is null) and where its messages go.
package net.minecraft.commands;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final Consumer<Component> output;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, Consumer<Component> output) {
        this.server = server;
        this.player = player;
        this.output = output;
    }

    public boolean isPlayer() {
        return player != null;
    }

    /** Null for the console. */
    public ServerPlayer getPlayer() {
        return player;
    }

    public String getTextName() {
        return player == null ? "Server" : player.getScoreboardName();
    }

    public void sendSystemMessage(Component message) {
        output.accept(message);
    }

    public MinecraftServer getServer() {
        return server;
    }
}
