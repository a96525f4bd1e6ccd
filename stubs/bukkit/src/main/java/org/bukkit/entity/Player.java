// Stand-in for the Paper server API: an online player.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.messaging.PluginMessageRecipient;

/**
 * An online player that is at once a living entity, a command sender and a plugin-message
 * recipient; this stub declares far fewer methods than Paper's Player.
 */
public interface Player extends LivingEntity, CommandSender, PluginMessageRecipient {
    boolean isOnline();

    boolean isOp();

    PlayerInventory getInventory();

    InventoryView openInventory(Inventory inventory);

    GameMode getGameMode();

    long getFirstPlayed();

    boolean isFlying();
}
