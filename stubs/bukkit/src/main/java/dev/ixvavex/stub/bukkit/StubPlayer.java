// Stand-in for a Paper server's players: chat they were sent, their permissions, their client's
// plugin channels, and what an inspector asks after.
package dev.ixvavex.stub.bukkit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;

public final class StubPlayer extends StubEntity implements Player {
    private final String name;
    private final long firstPlayed = System.currentTimeMillis();
    private final StubInventory inventory = new StubInventory(36);
    private final List<String> messages = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Boolean> permissions = new ConcurrentHashMap<>();
    /** Channel to what the client does with a payload on it, for each channel it registered. */
    final Map<String, Consumer<byte[]>> channels = new ConcurrentHashMap<>();
    volatile boolean online;
    private volatile boolean op;
    private GameMode gameMode = GameMode.SURVIVAL;

    StubPlayer(StubServer server, String name, UUID id, Location location) {
        super(server, id, EntityType.PLAYER, location);
        this.name = name;
    }

    /** Sets a permission node on or off for this player. */
    public StubPlayer permit(String node, boolean value) {
        permissions.put(node, value);
        return this;
    }

    public StubPlayer op(boolean op) {
        this.op = op;
        return this;
    }

    /** Every chat line sent to this player. */
    public List<String> messages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }

    /** Paper's round-trip time, read by plugins reflectively. */
    public int getPing() {
        return 0;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        server.print("[" + name + "] " + message);
    }

    /** A node set on the player, else its plugin.yml default, else operators only. */
    @Override
    public boolean hasPermission(String node) {
        Boolean set = permissions.get(node);
        return set != null ? set : server.permissionDefault(node, op);
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        server.toClient(this, source, channel, message);
    }

    @Override
    public boolean teleport(Location to) {
        World from = getWorld();
        super.teleport(to);
        if (from != to.getWorld()) {
            server.callEvent(new PlayerChangedWorldEvent(this));
        }
        return true;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        return new InventoryView();
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    @Override
    public long getFirstPlayed() {
        return firstPlayed;
    }

    @Override
    public boolean isFlying() {
        return gameMode == GameMode.SPECTATOR;
    }

    @Override
    public String toString() {
        return name;
    }
}
