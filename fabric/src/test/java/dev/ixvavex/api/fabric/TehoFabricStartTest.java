/*
 * Runs the Fabric mod through one full lifecycle on `TestFabric`. After construction the host and
 * channels exist but no API is published. `start` publishes the host's core as the API, registers
 * `/tehoapi` and writes the bundled default config unchanged. A joining client is then greeted
 * with a Welcome, and `stop` withdraws the API and empties the player list.
 */
package dev.ixvavex.api.fabric;

import dev.ixvavex.api.TehoApi;
import dev.ixvavex.api.protocol.Signal;
import dev.ixvavex.api.protocol.Welcome;
import dev.ixvavex.stub.client.TehoClient;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** One whole server lifecycle, so it runs in a JVM of its own. */
class TehoFabricStartTest {
    @TempDir Path dir;

    @Test
    void modStartsFromItsDescriptorGreetsAClientAndStops() throws Exception {
        TestFabric test = new TestFabric(dir);
        // Initialized: channels and host are there, the API waits for SERVER_STARTED.
        assertNotNull(TehoFabric.host());
        assertTrue(TehoApi.find().isEmpty());
        assertNotNull(test.fabric.serverbound().get(TestFabric.API));
        assertNotNull(test.fabric.serverbound().get(TestFabric.PROXY));
        assertNotNull(test.fabric.clientbound().get(TestFabric.API));
        // The proxy channel is registered only serverbound.
        assertNull(test.fabric.clientbound().get(TestFabric.PROXY));
        test.start();
        assertSame(TehoFabric.host().core(), TehoApi.get());
        assertNotNull(test.server.getCommands().getDispatcher().getRoot().getChild("tehoapi"));
        try (InputStream defaults = TehoFabric.class.getResourceAsStream("/teho-api-default.json")) {
            // Byte for byte the bundled default, so nothing is changed on first write.
            assertArrayEquals(defaults.readAllBytes(), Files.readAllBytes(test.config));
        }

        // The client's channel registration brings HELLO_REQUEST a second later, then its Hello a Welcome.
        test.join("Alex", 0, "minecraft:overworld");
        TehoClient alex = test.clients.get("Alex");
        // Waits for the welcome by polling the task queue for up to 5 s.
        test.until(() -> alex.welcome() != null);
        // The first frame Alex receives is the server's request, so the hello was prompted.
        assertSame(Signal.HELLO_REQUEST, alex.received().get(0));
        assertEquals("Test server", alex.last(Welcome.class).serverName);
        // Exactly one event: Alex's ready.
        assertEquals(List.of("ready Alex"), test.events);

        test.fabric.stop();
        // After stop the API is withdrawn again.
        assertTrue(TehoApi.find().isEmpty());
        assertTrue(test.server.getPlayerList().getPlayers().isEmpty());
    }
}
