package dev.ixvavex.api.modules;

import dev.ixvavex.api.suspect.ModListResult;

import java.util.Collections;
import java.util.List;

/** Compliance report on the session's mod list. */
public final class PolicyReport {

    private final boolean shared;
    private final List<ModListResult.Mod> violations;

    public PolicyReport(boolean shared, List<ModListResult.Mod> violations) {
        this.shared = shared;
        // This is an unmodifiable view, not a copy; a null list throws here.
        this.violations = Collections.unmodifiableList(violations);
    }

    /** Whether a mod list was shared. */
    public boolean shared() { return shared; }

    /** Mods that violate the policy. */
    public List<ModListResult.Mod> violations() { return violations; }

    /** Whether the session complies: shared and without violations. */
    public boolean compliant() { return shared && violations.isEmpty(); }

    @Override
    public String toString() {
        // When no list was shared, the count is left out even if violations is not empty.
        return "PolicyReport{" + (shared ? violations.size() + " violations" : "not shared") + "}";
    }
}
