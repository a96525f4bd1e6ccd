/*
 * Holds one session's combat rules and third-party mod deny list, sends each on "modules:1", and
 * hands back a future that settles when the client answers with a policy report. deny stores the
 * new policy and parks a future in pending; receive converts the report and completes and clears
 * that future. reapply resends any non-default state, reset returns to defaults, and close settles
 * a still-waiting future as not granted. Every method that reads or swaps pending locks this
 * instance.
 */
package dev.ixvavex.api.common;

import dev.ixvavex.api.modules.CombatRules;
import dev.ixvavex.api.modules.PolicyReport;
import dev.ixvavex.api.protocol.Message;
import dev.ixvavex.api.protocol.ModEntry;
import dev.ixvavex.api.protocol.ThirdPartyPolicy;
import dev.ixvavex.api.suspect.ModListResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

/** Combat rules and third-party-mod policies. */
final class PolicyPart extends Part {
    /**
     * Never null, because combat() maps null to VANILLA, so reapply can test it by identity.
     */
    private CombatRules combat = CombatRules.VANILLA;
    private ThirdPartyPolicy policy;
    /**
     * At most one request waits at a time; it is cleared by receive, a failed send or close.
     */
    private CompletableFuture<PolicyReport> pending;

    PolicyPart(TehoSession session) {
        super(session);
    }

    synchronized boolean combat(final dev.ixvavex.api.modules.CombatRules rules) {
        combat = rules == null ? CombatRules.VANILLA : rules;
        // The rules are stored before sending, so a later reapply still resends them even when
        // this send returns false.
        return send("modules:1", combat.wire());
    }

    synchronized CompletableFuture<dev.ixvavex.api.modules.PolicyReport> deny(final String reason,
            final String... modIds) {
        final List<String> ids = new ArrayList<>();
        // Null and blank ids are dropped and the rest trimmed and lower-cased, e.g. " Foo "
        // becomes "foo"; an all-blank call sends an empty list.
        for (final String id : Arrays.asList(modIds)) {
            if (id != null && !id.trim().isEmpty()) {
                ids.add(id.trim().toLowerCase(Locale.ROOT));
            }
        }
        policy = new ThirdPartyPolicy(ids, reason, true);
        // The next report is credited to this newer request, so an older caller still waiting gets
        // a not-granted empty report instead.
        if (pending != null) {
            pending.complete(new dev.ixvavex.api.modules.PolicyReport(false, new ArrayList<>()));
        }
        pending = new CompletableFuture<>();
        // Kept locally because pending is cleared when the send fails, yet the caller must still
        // get this future.
        final CompletableFuture<dev.ixvavex.api.modules.PolicyReport> answer = pending;
        // A failed send settles the future at once as not granted, while the policy stays stored
        // for reapply.
        if (!send("modules:1", policy)) {
            pending = null;
            answer.complete(new dev.ixvavex.api.modules.PolicyReport(false, new ArrayList<>()));
        }
        return answer;
    }

    @Override
    synchronized void reapply() {
        if (combat != CombatRules.VANILLA) {
            send("modules:1", combat.wire());
        }
        if (policy != null) {
            send("modules:1", policy);
        }
    }

    @Override
    boolean receive(final Message message) {
        // Returns false for any other message type and true for every policy report, even one that
        // no request is waiting for.
        if (!(message instanceof dev.ixvavex.api.protocol.PolicyReport)) {
            return false;
        }
        final dev.ixvavex.api.protocol.PolicyReport report =
                (dev.ixvavex.api.protocol.PolicyReport) message;
        final List<ModListResult.Mod> violations = new ArrayList<>();
        for (final ModEntry entry : report.violations) {
            violations.add(new ModListResult.Mod(entry.id, entry.name, entry.version));
        }
        final CompletableFuture<dev.ixvavex.api.modules.PolicyReport> answer;
        // Taking and clearing pending under the lock lets exactly one of receive, deny or close
        // claim a given future.
        synchronized (this) {
            answer = pending;
            pending = null;
        }
        // Null when nothing waits, e.g. a report after close; the report is then dropped.
        if (answer != null) {
            answer.complete(new dev.ixvavex.api.modules.PolicyReport(report.granted,
                    violations));
        }
        return true;
    }

    @Override
    synchronized void reset() {
        // pending is left alone, so a waiting future stays open until receive or close.
        combat = CombatRules.VANILLA;
        policy = null;
    }

    @Override
    synchronized void close() {
        if (pending != null) {
            pending.complete(new dev.ixvavex.api.modules.PolicyReport(false, new ArrayList<>()));
            pending = null;
        }
    }
}
