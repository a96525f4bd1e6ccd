// Stand-in for the Paper server API: an inventory a player has open.
package org.bukkit.inventory;

public class InventoryView {
}
