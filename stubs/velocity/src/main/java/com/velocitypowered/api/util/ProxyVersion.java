// Stand-in for the Velocity proxy API (com.velocitypowered.api): only the members the Teho plugin calls.
package com.velocitypowered.api.util;

/** The proxy software's name, vendor and version. */
public final class ProxyVersion {

    private final String name;
    private final String vendor;
    private final String version;

    public ProxyVersion(String name, String vendor, String version) {
        this.name = name;
        this.vendor = vendor;
        this.version = version;
    }

    public String getName() { return name; }

    @Override
    public String toString() { return name + " " + version + " (" + vendor + ")"; }
}
