// Stand-in for the Paper server API: an inventory's slots.
package org.bukkit.inventory;

public interface Inventory {
    /** Every slot, empty ones as null. */
    ItemStack[] getContents();
}
