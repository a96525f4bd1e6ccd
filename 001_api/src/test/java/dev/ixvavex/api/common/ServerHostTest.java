package dev.ixvavex.api.common;

import dev.ixvavex.api.protocol.Signal;
import dev.ixvavex.api.protocol.TehoProtocol;
import dev.ixvavex.api.protocol.WaypointSet;
import dev.ixvavex.api.protocol.Welcome;
import dev.ixvavex.api.waypoint.Waypoint;
import dev.ixvavex.stub.client.TehoClient;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ServerHostTest {
    @TempDir Path dir;

    @Test
    void startWritesDefaultsAndWelcomesAClient() throws Exception {
        TestServer server = new TestServer(dir, null);
        assertTrue(Files.readString(server.config).contains("\"operator-level\": 2"));
        assertEquals(new HashSet<>(TehoProtocol.known()), server.host.core().features());
        TehoClient alex = server.join("Alex");
        assertSame(Signal.HELLO_REQUEST, alex.received().get(0));
        Welcome welcome = alex.last(Welcome.class);
        assertEquals(2, welcome.protocol);
        assertEquals("test", welcome.serverName);
        assertEquals(TehoProtocol.known().size(), welcome.enabled.size());
        server.host.stop();
    }

    @Test
    void waypointReachesTheClient() {
        TestServer server = new TestServer(dir, null);
        TehoClient alex = server.join("Alex");
        assertTrue(server.teho(alex).waypoints().set(Waypoint.builder("home").at(1, -64, 3)
                .dimension("minecraft:overworld").name("Home").color(0xFF55AA33).focus(true).build()));
        WaypointSet set = alex.last(WaypointSet.class);
        assertEquals("home Home 1 -64 3 minecraft:overworld 55aa33 true", set.id + " " + set.name + " " + set.x
                + " " + set.y + " " + set.z + " " + set.dimension + " " + Integer.toHexString(set.color) + " " + set.focus);
    }
}
