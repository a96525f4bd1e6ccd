/*
 * Starts a TestServer on its default config and checks one join from end to end. The test checks
 * three things: the config file is written with defaults, every known protocol feature is enabled,
 * and the client is first asked for its hello and then welcomed.
 */
package dev.ixvavex.api.common;

import dev.ixvavex.api.protocol.Signal;
import dev.ixvavex.api.protocol.TehoProtocol;
import dev.ixvavex.api.protocol.Welcome;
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
        // The welcome carries protocol 2 and the name from TestServer.serverName.
        assertEquals(2, welcome.protocol);
        assertEquals("test", welcome.serverName);
        assertEquals(TehoProtocol.known().size(), welcome.enabled.size());
        server.host.stop();
    }
}
