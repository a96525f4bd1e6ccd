// Stand-in for the Paper server API: a snapshot of a block (its members are not called here).
package org.bukkit.block;

public interface BlockState {
}
