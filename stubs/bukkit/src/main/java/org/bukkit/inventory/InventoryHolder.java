// Stand-in for the Paper server API: something that has an inventory (a chest's block state).
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
