// Stand-in for the Fabric loader's public face: the running loader and its config directory.
package net.fabricmc.loader.api;

import java.nio.file.Path;

import dev.ixvavex.stub.fabric.FabricServer;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return FabricServer.current();
    }

    Path getConfigDir();
}
