package dev.ixvavex.api.modules;

import java.util.concurrent.CompletableFuture;
import java.util.function.UnaryOperator;

/**
 * Controls the game-mode module host.
 */
public interface ModulesApi {

    /** Rules currently applied, or {@link ModuleRules#NONE}. */
    ModuleRules rules();

    /**
     * Installs a whole ruleset, replacing the current one.
     *
     * @return {@code true} if the client accepted the payload
     */
    boolean apply(ModuleRules rules);

    /**
     * Edits the current ruleset through a builder and applies the result.
     *
     * @return {@code true} if the client accepted the payload
     */
    default boolean update(java.util.function.UnaryOperator<ModuleRules.Builder> change) {
        // The built result replaces the whole ruleset, so anything applied between the rules()
        // read and this apply is overwritten.
        return apply(change.apply(rules().toBuilder()).build());
    }

    /** Shorthand for "switch these modules off" on top of the current rules. */
    default boolean disable(String... modules) {
        // Adds to the disabled set and leaves the other rules as they are.
        return update(builder -> builder.disable(modules));
    }

    /** Shorthand for turning this into a competitive mode. */
    default boolean competitive(String reason, String... allowedModules) {
        // Replaces any earlier allowed list and reason.
        return update(builder -> builder.competitive(allowedModules).reason(reason));
    }

    /** Shorthand for adding one cap on top of the current rules. */
    default boolean cap(SettingCap cap) {
        return update(builder -> builder.cap(cap));
    }

    /**
     * Installs combat-feel rules.
     *
     * @return {@code true} if the client accepted the payload
     */
    boolean combat(CombatRules rules);

    /**
     * Checks the session's mod list against the given denied mods.
     *
     * @param reason shown to the operator
     * @param modIds the denied mods
     */
    CompletableFuture<PolicyReport> denyMods(String reason, String... modIds);

    /** Withdraws every rule. */
    default boolean clear() {
        // NONE is not competitive and has no caps or disabled entries, so every restriction is
        // lifted.
        return apply(ModuleRules.NONE);
    }
}
