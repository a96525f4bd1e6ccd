/*
 * Runs the mod through one server lifecycle in order: construction, start, logins with a timed
 * greeting, and stop. Each stage reads process-wide state through TehoNeoForge.host() and TehoApi,
 * so the assertions only hold in this order. The API is absent before test.start(), is the host's
 * core after it, and is gone again after stop. The greeting is awaited through TestNeoForge.until,
 * which keeps running queued server tasks while it polls.
 */
package dev.ixvavex.api.neoforge;

import dev.ixvavex.api.TehoApi;
import dev.ixvavex.api.protocol.Signal;
import dev.ixvavex.api.protocol.Welcome;
import dev.ixvavex.stub.client.TehoClient;
import dev.ixvavex.stub.neoforge.Payload;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** One whole server lifecycle, so it runs in a JVM of its own. */
class TehoNeoForgeStartTest {
    @TempDir Path dir;

    /**
     * Flattens a payload registration to its version and three flags, in that order; API's "1 true
     * true true" and PROXY's "1 true true false" differ only in toClient.
     */
    private static String describe(Payload payload) {
        return payload.version() + " " + payload.optional() + " " + payload.toServer() + " " + payload.toClient();
    }

    @Test
    void modStartsFromItsDescriptorGreetsAClientAfterLoginAndStops() throws Exception {
        TestNeoForge test = new TestNeoForge(dir);
        // Constructed and its payloads registered; the API waits for the server's start.
        assertNotNull(TehoNeoForge.host());
        assertTrue(TehoApi.find().isEmpty());
        assertEquals("1 true true true", describe(test.neoforge.payloads().get(TestNeoForge.API)));
        assertEquals("1 true true false", describe(test.neoforge.payloads().get(TestNeoForge.PROXY)));
        test.start();
        // Checked by identity: the global API is the very core object the host holds.
        assertSame(TehoNeoForge.host().core(), TehoApi.get());
        // Start has put the tehoapi root node into the server's dispatcher.
        assertNotNull(test.server.getCommands().getDispatcher().getRoot().getChild("tehoapi"));
        // After start, the file at test.config must equal the bundled teho-api-default.json byte
        // for byte.
        try (InputStream defaults = TehoNeoForge.class.getResourceAsStream("/teho-api-default.json")) {
            assertArrayEquals(defaults.readAllBytes(), Files.readAllBytes(test.config));
        }

        // 1.5 s after login the channel is checked, a second later HELLO_REQUEST goes out. A vanilla
        // player, and a client gone before the check, are never asked.
        test.join("Alex", 0, "minecraft:overworld");
        ServerPlayer bob = test.join("-Bob", 0, "minecraft:overworld");
        test.join("Cy", 0, "minecraft:overworld");
        test.neoforge.logout(test.server.getPlayerList().getPlayerByName("Cy"));
        TehoClient alex = test.clients.get("Alex");
        // Polls for at most 5 s and runs server tasks on each round; the greeting needs about 2.5
        // s of real time (1.5 s plus 1 s), which fits within that limit.
        test.until(() -> alex.welcome() != null);
        assertSame(Signal.HELLO_REQUEST, alex.received().get(0));
        assertEquals("Test server", alex.last(Welcome.class).serverName);
        // Exactly one Ready event is posted, and it is for Alex.
        assertEquals(List.of("ready Alex"), test.events);
        assertTrue(test.clients.get("Cy").received().isEmpty());
        // Nothing was sent to a player without a client, so Bob got no payload at all.
        assertTrue(test.stray.isEmpty());
        assertTrue(TehoNeoForge.player(bob).isEmpty());

        // Stopping unpublishes the API and removes every logged-in player.
        test.neoforge.stop();
        assertTrue(TehoApi.find().isEmpty());
        assertTrue(test.server.getPlayerList().getPlayers().isEmpty());
    }
}
