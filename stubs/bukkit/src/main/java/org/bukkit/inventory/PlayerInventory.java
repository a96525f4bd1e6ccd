// Stand-in for the Paper server API: a player's own inventory.
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
}
