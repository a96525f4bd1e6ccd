package dev.ixvavex.api.verify;

import java.util.concurrent.CompletableFuture;

/** Proofs that the running client is genuine. */
public interface VerifyApi {

    /** Proof of which account is playing. */
    CompletableFuture<Proof> identity();

    /** Proof of the client build's integrity; it carries the build identifier. */
    CompletableFuture<Proof> integrity();

    /** True when this session holds a valid integrity proof. */
    boolean verifiedClient();
}
