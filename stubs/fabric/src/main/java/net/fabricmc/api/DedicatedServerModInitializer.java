// Stand-in for Fabric's DedicatedServerModInitializer: the "server" entrypoint of a mod.
package net.fabricmc.api;

@FunctionalInterface
public interface DedicatedServerModInitializer {
    void onInitializeServer();
}
