// Stand-in for the Paper server API: the few block and item types the stand-in server places.
package org.bukkit;

public enum Material { AIR, STONE, CHEST, DIAMOND }
