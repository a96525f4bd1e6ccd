// Stand-in for Minecraft's CommandBuildContext (the registries commands are built with); no
// member is called.
package net.minecraft.commands;

public interface CommandBuildContext {
}
