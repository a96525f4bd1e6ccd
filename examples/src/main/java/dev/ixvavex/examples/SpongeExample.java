package dev.ixvavex.examples;

import dev.ixvavex.stub.backend.TehoBackend;
import dev.ixvavex.stub.client.TehoClient;
import dev.ixvavex.stub.sponge.SpongeServer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * The Sponge plugin on the Sponge stand-in: loads it from its sponge_plugins.json, joins the named
 * players (a name starting with '-' joins without the Teho client), then runs standard input:
 * {@code tehoapi <args>} as the console, {@code @Name tehoapi <args>} as that player and
 * {@code @Name !<words>} as that player's client. Stops the server at the end of input.
 */
public final class SpongeExample {
    public static void main(String[] args) throws Exception {
        TehoBackend backend = TehoBackend.start(0).serverKey("example-server-key", 100);
        Path root = Files.createTempDirectory("teho-sponge");
        SpongeServer server = new SpongeServer(root, System.out::println);
        server.load();
        // The plugin's config points at the service stand-in; the rest is the plugin's defaults.
        Path config = root.resolve("config/teho-api/config.json");
        Files.createDirectories(config.getParent());
        try (InputStream defaults = SpongeExample.class.getResourceAsStream("/teho-api-default.json")) {
            Files.writeString(config, new String(defaults.readAllBytes(), StandardCharsets.UTF_8).replace(
                    "\"backend\": {\"url\": \"\", \"key\": \"\"}",
                    "\"backend\": {\"url\": \"" + backend.url() + "\", \"key\": \"example-server-key\"}"));
        }
        server.start();

        Map<String, SpongeServer.Player> players = new HashMap<>();
        Map<String, TehoClient> clients = new HashMap<>();
        for (String arg : args) {
            String name = arg.startsWith("-") ? arg.substring(1) : arg;
            UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
            Map<String, Consumer<byte[]>> listening = Map.of();
            if (!arg.startsWith("-")) {
                TehoClient client = new TehoClient(name, id, frame -> server.fromClient(id, "teho:api", frame))
                        .tokens(backend::issue).log(System.out::println);
                clients.put(name.toLowerCase(Locale.ROOT), client);
                listening = Map.of("teho:api", client::fromServer);
            }
            // Every player may run /tehoapi here, as an operator would.
            players.put(name.toLowerCase(Locale.ROOT), server.join(name, id, listening).permit("tehoapi.admin"));
        }
        // The plugin checks the channel 1.5 s after join, and asks for a hello 1 s later.
        server.advance(3_000);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            SpongeServer.Player as = null;
            if (line.startsWith("@")) {
                String[] words = line.substring(1).split(" ", 2);
                as = players.get(words[0].toLowerCase(Locale.ROOT));
                line = words.length > 1 ? words[1].trim() : "";
                if (as == null) {
                    System.out.println("No player " + words[0]);
                    continue;
                }
                if (line.startsWith("!")) {
                    TehoClient client = clients.get(words[0].toLowerCase(Locale.ROOT));
                    System.out.println(client == null ? as.name() + " has no Teho client" : client.act(line.substring(1)));
                    server.advance(100);
                    continue;
                }
            }
            if (!line.isEmpty()) {
                server.command(as, line);
                server.advance(100);
            }
        }
        // Lets answers from the service stand-in arrive before the server stops.
        Thread.sleep(500);
        server.stop();
        backend.stop();
    }
}
