/*
 * Runs two kinds of request-and-reply exchange with one player's client: client-info requests and
 * identity or integrity proofs. Each outgoing request takes an id from one shared counter and
 * parks its future in a map under that id, and receive finds the entry by the reply's id, removes
 * it and completes it. Proof replies carry a token that goes to the core's verifier, and the
 * verified claims must also name this player, echo the request's nonce and, for integrity, say the
 * client is attested. A passing integrity proof sets a flag that verifiedClient reports until
 * reset, and close settles everything still waiting.
 */
package dev.ixvavex.api.common;

import dev.ixvavex.api.info.ClientInfo;
import dev.ixvavex.api.info.InfoApi;
import dev.ixvavex.api.protocol.AssertRequest;
import dev.ixvavex.api.protocol.AssertResult;
import dev.ixvavex.api.protocol.AttestRequest;
import dev.ixvavex.api.protocol.AttestResult;
import dev.ixvavex.api.protocol.InfoReply;
import dev.ixvavex.api.protocol.InfoRequest;
import dev.ixvavex.api.protocol.Message;
import dev.ixvavex.api.protocol.ModEntry;
import dev.ixvavex.api.suspect.ModListResult;
import dev.ixvavex.api.verify.Proof;
import dev.ixvavex.api.verify.VerifyApi;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Client info and proofs.
 */
final class InfoPart extends Part implements InfoApi, VerifyApi {
    /**
     * Cap on waiting requests, checked separately against the info map and the proof map, so up to
     * eight of each can wait at once.
     */
    static final int MAX_PENDING = 8;

    /**
     * Purpose strings handed to the verifier with the token: assert replies use the first and
     * attest replies the second.
     */
    static final String ASSERT_PURPOSE = "teho-assert";
    static final String ATTEST_PURPOSE = "teho-attest";

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * One counter serves both maps, so ids start at 1 and never repeat between info requests and
     * proofs within this part.
     */
    private final AtomicInteger requests = new AtomicInteger(1);
    private final Map<Integer, CompletableFuture<ClientInfo>> infos = new ConcurrentHashMap<>();
    private final Map<Integer, Pending> proofs = new ConcurrentHashMap<>();
    /**
     * Written from the verifier's completion callback and read by verifiedClient, so volatile
     * keeps the write visible across threads.
     */
    private volatile boolean attested;

    /**
     * Keeps what settle needs to judge a reply: the kind for building the failed or passed Proof,
     * and the nonce the claims must echo.
     */
    private static final class Pending {
        final Proof.Kind kind;
        final String nonce;
        final CompletableFuture<Proof> future = new CompletableFuture<>();

        Pending(Proof.Kind kind, String nonce) {
            this.kind = kind;
            this.nonce = nonce;
        }
    }

    InfoPart(TehoSession session) {
        super(session);
    }

    // --- info ----------------------------------------------------------------------------------

    @Override
    public CompletableFuture<ClientInfo> request(String reason, ClientInfo.Field... fields) {
        CompletableFuture<ClientInfo> future = new CompletableFuture<>();
        // Info failures complete the future exceptionally, unlike proofs, which always complete
        // normally with a failed Proof.
        if (!session.supports("info:1")) {
            future.completeExceptionally(new IllegalStateException(session.name()
                    + "'s client cannot share client info"));
            return future;
        }
        if (infos.size() >= MAX_PENDING) {
            future.completeExceptionally(new IllegalStateException("too many info requests pending"));
            return future;
        }
        // Requested fields become their wire names in order; with no fields an empty list is sent.
        java.util.List<String> wanted = new java.util.ArrayList<>();
        for (ClientInfo.Field field : fields) {
            wanted.add(field.wire());
        }
        // The future is stored before sending, so a reply that arrives at once still finds it. A
        // failed send takes it out again and fails it instead of leaving it waiting.
        int id = requests.getAndIncrement();
        infos.put(id, future);
        if (!send("info:1", new InfoRequest(id, wanted, reason))) {
            infos.remove(id);
            future.completeExceptionally(new IllegalStateException("the info request could not be sent"));
        }
        return future;
    }

    @Override
    public CompletableFuture<Proof> identity() {
        return prove(Proof.Kind.IDENTITY, "assert:1");
    }

    @Override
    public CompletableFuture<Proof> integrity() {
        return prove(Proof.Kind.INTEGRITY, "attest:1");
    }

    @Override
    public boolean verifiedClient() {
        return attested;
    }

    /**
     * Never completes exceptionally: a missing capability, a full queue, a failed send, a bad
     * reply or a failed check all yield Proof.failed for this player.
     */
    private CompletableFuture<Proof> prove(Proof.Kind kind, String capability) {
        if (!session.supports(capability)) {
            return CompletableFuture.completedFuture(Proof.failed(kind, session.uniqueId(),
                    "this client cannot provide " + capability));
        }
        if (proofs.size() >= MAX_PENDING) {
            return CompletableFuture.completedFuture(Proof.failed(kind, session.uniqueId(),
                    "too many proofs pending"));
        }
        // 18 random bytes encode to exactly 24 URL-safe base64 characters (144 bits at 6 bits per
        // character), so dropping padding loses nothing.
        byte[] raw = new byte[18];
        RANDOM.nextBytes(raw);
        String nonce = Base64.getUrlEncoder().withoutPadding().encodeToString(raw);

        int id = requests.getAndIncrement();
        Pending pending = new Pending(kind, nonce);
        // Registered before sending, so a fast answer can be matched to its nonce. A failed send
        // takes it out again and fails it instead of leaving it waiting.
        proofs.put(id, pending);
        // The kind picks the message: IDENTITY sends an AssertRequest, anything else an
        // AttestRequest.
        if (!send(capability, kind == Proof.Kind.IDENTITY
                ? new AssertRequest(id, nonce)
                : new AttestRequest(id, nonce))) {
            proofs.remove(id);
            pending.future.complete(Proof.failed(kind, session.uniqueId(), "the request could not be sent"));
        }
        return pending.future;
    }

    // --- inbound -------------------------------------------------------------------------------

    @Override
    boolean receive(Message message) {
        // Any InfoReply counts as handled, even when its id matches nothing waiting, such as one
        // already settled by close.
        if (message instanceof InfoReply) {
            InfoReply reply = (InfoReply) message;
            CompletableFuture<ClientInfo> future = infos.remove(reply.requestId);
            if (future != null) {
                // Wire names byWire does not recognise return null and are dropped, so granted
                // holds only known fields.
                Set<ClientInfo.Field> granted = EnumSet.noneOf(ClientInfo.Field.class);
                for (String field : reply.granted) {
                    ClientInfo.Field known = ClientInfo.Field.byWire(field);
                    if (known != null) {
                        granted.add(known);
                    }
                }
                List<ModListResult.Mod> mods = new ArrayList<>();
                for (ModEntry entry : reply.mods) {
                    mods.add(new ModListResult.Mod(entry.id, entry.name, entry.version));
                }
                ClientInfo info = new ClientInfo(
                        granted,
                        ClientInfo.Input.byWire(reply.input),
                        reply.fps, reply.frameP50, reply.frameP99,
                        reply.renderDistance,
                        mods,
                        reply.tehoModules,
                        reply.locale,
                        reply.guiScale,
                        reply.width, reply.height,
                        reply.os,
                        reply.memoryMb);
                future.complete(info);
            }
            return true;
        }
        // Both proof replies go through settle and differ only in the purpose string passed to the
        // verifier.
        if (message instanceof AssertResult) {
            AssertResult result = (AssertResult) message;
            settle(result.requestId, result.token, result.error, ASSERT_PURPOSE);
            return true;
        }
        if (message instanceof AttestResult) {
            AttestResult result = (AttestResult) message;
            settle(result.requestId, result.token, result.error, ATTEST_PURPOSE);
            return true;
        }
        // False for every other message type.
        return false;
    }

    private void settle(int requestId, String token, String error, String purpose) {
        // Removing first means a second reply with the same id finds nothing and is ignored.
        Pending pending = proofs.remove(requestId);
        if (pending == null) {
            return;
        }
        UUID player = session.uniqueId();
        // A non-empty error wins over any token; with both empty the reason is "no token". Both
        // strings must be non-null, since isEmpty is called on them.
        if (!error.isEmpty() || token.isEmpty()) {
            pending.future.complete(Proof.failed(pending.kind, player,
                    error.isEmpty() ? "no token" : error));
            return;
        }
        // Verification is asynchronous, so the proof's future completes inside this callback, not
        // when settle returns.
        core().verifier().verify(token, purpose).whenComplete((claims, failure) -> {
            // A null claims object reports the failure's text; claims that came back invalid
            // report their own error.
            if (claims == null || !claims.valid) {
                pending.future.complete(Proof.failed(pending.kind, player,
                        claims == null ? String.valueOf(failure) : claims.error));
                return;
            }
            Map<String, Object> c = claims.claims;

            // Bind the proof to the player it was asked for, so a token is never accepted as
            // being about someone else.
            if (!player.toString().equalsIgnoreCase(Json.string(c, "uuid"))) {
                pending.future.complete(Proof.failed(pending.kind, player,
                        "token is for another player"));
                return;
            }
            // The nonce ties the token to this request, so a token minted for an earlier request
            // fails here.
            if (!pending.nonce.equals(Json.string(c, "nonce"))) {
                pending.future.complete(Proof.failed(pending.kind, player, "nonce mismatch"));
                return;
            }
            // Integrity needs the claim to be exactly "attested"; identity proofs skip this check.
            if (pending.kind == Proof.Kind.INTEGRITY && !"attested".equals(Json.string(c, "integrity"))) {
                pending.future.complete(Proof.failed(pending.kind, player, "client is not attested"));
                return;
            }
            // Set only after every check passes; a later failed proof never clears it, only reset
            // does.
            if (pending.kind == Proof.Kind.INTEGRITY) {
                attested = true;
            }
            // A passing proof carries the claimed name, build, iat and exp, an empty error, and
            // the original token.
            pending.future.complete(new Proof(pending.kind, true, player, Json.string(c, "name"),
                    Json.string(c, "build"), Json.number(c, "iat"), Json.number(c, "exp"), "", token));
        });
    }

    // --- lifecycle -----------------------------------------------------------------------------

    @Override
    void reset() {
        // Only the attested flag is cleared; waiting requests stay in their maps.
        attested = false;
    }

    @Override
    void close() {
        // One shared exception instance fails every waiting info future.
        IllegalStateException gone = new IllegalStateException(session.name() + " left before answering");
        for (CompletableFuture<ClientInfo> future : infos.values()) {
            future.completeExceptionally(gone);
        }
        for (Pending pending : proofs.values()) {
            pending.future.complete(Proof.failed(pending.kind, session.uniqueId(), "player left"));
        }
        // Maps are emptied only after every entry has been completed; attested is left as it was.
        infos.clear();
        proofs.clear();
    }
}
