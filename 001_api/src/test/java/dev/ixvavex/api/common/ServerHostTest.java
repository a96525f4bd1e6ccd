package dev.ixvavex.api.common;

import dev.ixvavex.api.TehoPlayer;
import dev.ixvavex.api.protocol.Hello;
import dev.ixvavex.api.protocol.TehoProtocol;
import dev.ixvavex.api.protocol.WaypointSet;
import dev.ixvavex.api.protocol.Welcome;
import dev.ixvavex.api.waypoint.Waypoint;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ServerHostTest {
    @TempDir Path dir;

    private ServerHost start(TestBridge bridge) {
        ServerHost host = new ServerHost(bridge, dir.resolve("teho-api.json"), name -> null, (p, n) -> false);
        host.start(null);
        return host;
    }

    private static byte[] hello() {
        return TehoProtocol.encode(new Hello(2, "test-client", "1.21", "fabric", TehoProtocol.known()));
    }

    @Test
    void startWritesDefaultsAndWelcomesAClient() throws Exception {
        TestBridge bridge = new TestBridge();
        ServerHost host = start(bridge);
        assertTrue(Files.readString(dir.resolve("teho-api.json")).contains("\"operator-level\": 2"));
        assertEquals(new java.util.HashSet<>(TehoProtocol.known()), host.core().features());
        UUID alex = bridge.join("Alex");
        host.onFrame(alex, hello());
        Welcome welcome = bridge.last(alex, Welcome.class);
        assertEquals(2, welcome.protocol);
        assertEquals("test", welcome.serverName);
        assertEquals(TehoProtocol.known().size(), welcome.enabled.size());
        host.stop();
    }

    @Test
    void waypointReachesTheClient() {
        TestBridge bridge = new TestBridge();
        ServerHost host = start(bridge);
        UUID alex = bridge.join("Alex");
        host.onFrame(alex, hello());
        TehoPlayer teho = host.core().player(alex).orElseThrow();
        assertTrue(teho.waypoints().set(Waypoint.builder("home").at(1, -64, 3).dimension("minecraft:overworld")
                .name("Home").color(0xFF55AA33).focus(true).build()));
        WaypointSet set = bridge.last(alex, WaypointSet.class);
        assertEquals("home Home 1 -64 3 minecraft:overworld 55aa33 true", set.id + " " + set.name + " " + set.x
                + " " + set.y + " " + set.z + " " + set.dimension + " " + Integer.toHexString(set.color) + " " + set.focus);
        host.stop();
    }
}
