// Stand-in for a Paper server's inventories: a fixed number of slots.
package dev.ixvavex.stub.bukkit;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public final class StubInventory implements PlayerInventory {
    private final ItemStack[] slots;

    public StubInventory(int size) {
        slots = new ItemStack[size];
    }

    /** Puts a stack in a slot (null empties it); returns this. */
    public StubInventory set(int slot, ItemStack stack) {
        slots[slot] = stack;
        return this;
    }

    @Override
    public ItemStack[] getContents() {
        return slots.clone();
    }
}
