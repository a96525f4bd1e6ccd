// Stand-in for the Velocity proxy API (com.velocitypowered.api): only the members the Teho plugin calls.
package com.velocitypowered.api.proxy.messages;

import java.util.regex.Pattern;

/** A channel named namespace:name. */
public final class MinecraftChannelIdentifier implements ChannelIdentifier {

    private static final Pattern PART = Pattern.compile("[a-z0-9_\\-.]+");
    private static final Pattern PATH = Pattern.compile("[a-z0-9_\\-./]+");

    private final String namespace;
    private final String name;

    private MinecraftChannelIdentifier(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    /** Parses namespace:name; throws IllegalArgumentException when either part is malformed. */
    public static MinecraftChannelIdentifier from(String identifier) {
        int colon = identifier.indexOf(':');
        if (colon < 0 || !PART.matcher(identifier.substring(0, colon)).matches()
                || !PATH.matcher(identifier.substring(colon + 1)).matches()) {
            throw new IllegalArgumentException("not a namespace:name channel: " + identifier);
        }
        return new MinecraftChannelIdentifier(identifier.substring(0, colon), identifier.substring(colon + 1));
    }

    @Override
    public String getId() { return namespace + ":" + name; }

    @Override
    public boolean equals(Object other) {
        return other instanceof MinecraftChannelIdentifier && getId().equals(((MinecraftChannelIdentifier) other).getId());
    }

    @Override
    public int hashCode() { return getId().hashCode(); }

    /**
     * In this stub toString gives just namespace:name, the same as getId; Velocity's own class
     * adds a " (modern)" marker after the id.
     */
    @Override
    public String toString() { return getId(); }
}
