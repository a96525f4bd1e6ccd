// Stand-in for the hosted Teho service that the core's Backend calls: token keys, token
// verification, server certificates and rewards, served on loopback by the JDK's HTTP server.
package dev.ixvavex.stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import dev.ixvavex.api.common.Json;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The hosted service on loopback. Makes an Ed25519 key pair at start, publishes its public key at
 * {@code GET /v1/api/keys}, issues tokens signed with it, and answers {@code POST /v1/api/verify},
 * {@code GET /v1/servers/certificate} and {@code POST /v1/servers/rewards} for the server keys
 * it was given, each with a rewards budget that counts down.
 */
public final class TehoBackend {
    private final HttpServer http;
    private final KeyPair pair;
    private final String kid;
    private final Map<String, Integer> budgets = new ConcurrentHashMap<>();
    private volatile long latency;

    private TehoBackend(HttpServer http) throws GeneralSecurityException {
        this.http = http;
        this.pair = KeyPairGenerator.getInstance("Ed25519").generateKeyPair();
        this.kid = Integer.toHexString(pair.getPublic().hashCode());
    }

    /** Starts the service on loopback; port 0 takes any free port. */
    public static TehoBackend start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            TehoBackend backend = new TehoBackend(http);
            http.createContext("/v1/api/keys", backend::keys);
            http.createContext("/v1/api/verify", backend::verify);
            http.createContext("/v1/servers/certificate", backend::certificate);
            http.createContext("/v1/servers/rewards", backend::rewards);
            http.start();
            return backend;
        } catch (IOException | GeneralSecurityException failed) {
            throw new IllegalStateException("could not start the service stand-in", failed);
        }
    }

    /** The base url to put in {@code backend.url}. */
    public String url() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
    }

    /** Accepts a server key, with this many rewards to grant. */
    public TehoBackend serverKey(String key, int budget) {
        budgets.put(key, budget);
        return this;
    }

    /** Answers every request this many milliseconds late, as a distant service does. */
    public TehoBackend latency(long millis) {
        latency = millis;
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * Signs claims into a token: base64url of {@code {"kid","blob","sig"}}, where blob is the
     * base64 claims JSON and sig the Ed25519 signature of the blob's text. Adds iat and exp
     * (five minutes) when the claims lack them.
     */
    public String issue(Map<String, Object> claims) {
        Map<String, Object> body = new LinkedHashMap<>(claims);
        long now = System.currentTimeMillis() / 1000;
        body.putIfAbsent("iat", now);
        body.putIfAbsent("exp", now + 300);
        String blob = Base64.getEncoder().encodeToString(Json.write(body).getBytes(StandardCharsets.UTF_8));
        Map<String, Object> token = new LinkedHashMap<>();
        token.put("kid", kid);
        token.put("blob", blob);
        token.put("sig", Base64.getEncoder().encodeToString(sign(blob)));
        return Base64.getUrlEncoder().withoutPadding()
                .encodeToString(Json.write(token).getBytes(StandardCharsets.UTF_8));
    }

    private byte[] sign(String blob) {
        try {
            Signature signature = Signature.getInstance("Ed25519");
            signature.initSign(pair.getPrivate());
            signature.update(blob.getBytes(StandardCharsets.US_ASCII));
            return signature.sign();
        } catch (GeneralSecurityException failed) {
            throw new IllegalStateException(failed);
        }
    }

    /** The claims of a token this service signed, or null when it is not one. */
    private Map<String, Object> claims(String token) {
        try {
            Map<String, Object> wrapper = Json.object(new String(Base64.getUrlDecoder().decode(token.trim()), StandardCharsets.UTF_8));
            String blob = String.valueOf(wrapper.get("blob"));
            Signature signature = Signature.getInstance("Ed25519");
            signature.initVerify(pair.getPublic());
            signature.update(blob.getBytes(StandardCharsets.US_ASCII));
            if (!kid.equals(wrapper.get("kid")) || !signature.verify(Base64.getDecoder().decode(String.valueOf(wrapper.get("sig"))))) {
                return null;
            }
            return Json.object(new String(Base64.getDecoder().decode(blob), StandardCharsets.UTF_8));
        } catch (RuntimeException | GeneralSecurityException bad) {
            return null;
        }
    }

    private void keys(HttpExchange exchange) throws IOException {
        Map<String, Object> key = new LinkedHashMap<>();
        key.put("kid", kid);
        key.put("spki", Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()));
        reply(exchange, 200, Map.of("keys", List.of(key)));
    }

    private void verify(HttpExchange exchange) throws IOException {
        Map<String, Object> request = body(exchange);
        Map<String, Object> claims = claims(String.valueOf(request.get("token")));
        boolean valid = claims != null && claims.get("purpose") != null
                && claims.get("purpose").equals(request.get("purpose"))
                && ((Number) claims.getOrDefault("exp", 0L)).longValue() >= System.currentTimeMillis() / 1000;
        reply(exchange, 200, valid ? Map.of("valid", true) : Map.of("valid", false, "error", "invalid token"));
    }

    private void certificate(HttpExchange exchange) throws IOException {
        String key = serverKey(exchange);
        if (key == null) return;
        Map<String, Object> claims = new LinkedHashMap<>();
        claims.put("purpose", "teho-server");
        claims.put("server", key.substring(0, Math.min(8, key.length())));
        reply(exchange, 200, Map.of("certificate", issue(claims)));
    }

    private void rewards(HttpExchange exchange) throws IOException {
        String key = serverKey(exchange);
        if (key == null) return;
        Map<String, Object> request = body(exchange);
        if (!String.valueOf(request.get("item")).matches("[a-z_]+:[a-z0-9_]+") || request.get("player") == null) {
            reply(exchange, 400, Map.of("error", "bad reward request", "remaining", budgets.get(key)));
            return;
        }
        int left;
        synchronized (budgets) {
            left = budgets.get(key);
            if (left > 0) budgets.put(key, left - 1);
        }
        if (left <= 0) {
            reply(exchange, 429, Map.of("error", "rewards budget spent", "remaining", 0));
            return;
        }
        reply(exchange, 200, Map.of("remaining", left - 1));
    }

    /** The server key of a request, or null after refusing it. */
    private String serverKey(HttpExchange exchange) throws IOException {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        String key = header != null && header.startsWith("Bearer ") ? header.substring(7) : "";
        if (!budgets.containsKey(key)) {
            reply(exchange, 401, Map.of("error", "unknown server key"));
            return null;
        }
        return key;
    }

    private static Map<String, Object> body(HttpExchange exchange) throws IOException {
        try {
            return Json.object(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException bad) {
            return Map.of();
        }
    }

    private void reply(HttpExchange exchange, int status, Map<String, ?> body) throws IOException {
        try {
            Thread.sleep(latency);
        } catch (InterruptedException stopped) {
            Thread.currentThread().interrupt();
        }
        byte[] bytes = Json.write(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
