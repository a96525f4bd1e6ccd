package dev.ixvavex.api.modules;

/**
 * The combat-feel switches a mode toggles in one call: legacy hand swing, legacy
 * block-hit, no attack-cooldown indicator, miss-swing penalty visual, and legacy hit
 * colour.
 *
 * <p>Installed with {@link ModulesApi#combat(CombatRules)}.
 */
public final class CombatRules {

    /** No combat overrides. */
    public static final CombatRules VANILLA =
            new CombatRules(false, false, false, false, false);

    /** The legacy PvP feel: everything on except the miss-penalty visual. */
    public static final CombatRules LEGACY_PVP =
            new CombatRules(true, true, true, false, true);

    /**
     * The field order matches the constructor and wire() argument order. All five are positional
     * booleans, so swapping two changes the meaning with no error.
     */
    private final boolean legacySwing;
    private final boolean legacyBlockHit;
    private final boolean noHitDelayVisual;
    private final boolean missPenaltyVisual;
    private final boolean legacyHitColor;

    /**
     * No combination is rejected; each switch is independent.
     */
    public CombatRules(boolean legacySwing, boolean legacyBlockHit, boolean noHitDelayVisual,
                       boolean missPenaltyVisual, boolean legacyHitColor) {
        this.legacySwing = legacySwing;
        this.legacyBlockHit = legacyBlockHit;
        this.noHitDelayVisual = noHitDelayVisual;
        this.missPenaltyVisual = missPenaltyVisual;
        this.legacyHitColor = legacyHitColor;
    }

    /** Legacy swing cadence. */
    public boolean legacySwing() { return legacySwing; }

    /** Legacy block-hit. */
    public boolean legacyBlockHit() { return legacyBlockHit; }

    /** The attack-cooldown indicator stays hidden. */
    public boolean noHitDelayVisual() { return noHitDelayVisual; }

    /** Misses show the miss-penalty visual. */
    public boolean missPenaltyVisual() { return missPenaltyVisual; }

    /** Legacy hit colour feedback. */
    public boolean legacyHitColor() { return legacyHitColor; }

    /** Immutable wire form, for the protocol layer. */
    public dev.ixvavex.api.protocol.CombatRules wire() {
        // Arguments are passed in constructor order; keep this in step with the protocol
        // CombatRules constructor.
        return new dev.ixvavex.api.protocol.CombatRules(legacySwing, legacyBlockHit,
                noHitDelayVisual, missPenaltyVisual, legacyHitColor);
    }
}
