// Stand-in for Minecraft's ResourceKey: a typed key holding an Identifier.
package net.minecraft.resources;

public final class ResourceKey<T> {
    private final Identifier identifier;

    public ResourceKey(Identifier identifier) {
        this.identifier = identifier;
    }

    public Identifier identifier() {
        return identifier;
    }
}
