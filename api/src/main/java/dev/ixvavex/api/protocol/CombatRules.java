/*
 * Carries five boolean combat presentation switches as fields 1 to 5. read starts each at false,
 * so a field missing from the wire means that switch is off.
 */
package dev.ixvavex.api.protocol;

/** Server-pushed combat presentation rules. */
public final class CombatRules implements Message {
    /**
     * Each flag maps to one field number in both write and read, in declaration order: legacySwing
     * is 1 through legacyHitColor 5.
     */
    public final boolean legacySwing, legacyBlockhit, noHitDelayVisual, missPenaltyVisual, legacyHitColor;
    public CombatRules(boolean legacySwing, boolean legacyBlockhit, boolean noHitDelayVisual, boolean missPenaltyVisual, boolean legacyHitColor) {
        this.legacySwing = legacySwing; this.legacyBlockhit = legacyBlockhit; this.noHitDelayVisual = noHitDelayVisual;
        this.missPenaltyVisual = missPenaltyVisual; this.legacyHitColor = legacyHitColor;
    }
    @Override public int type() { return TehoProtocol.COMBAT_RULES; }
    /**
     * Every flag is written even when false, so the receiver gets an explicit value for all five.
     */
    @Override public void write(WireWriter w) { w.bool(1, legacySwing); w.bool(2, legacyBlockhit); w.bool(3, noHitDelayVisual); w.bool(4, missPenaltyVisual); w.bool(5, legacyHitColor); }
    static CombatRules read(WireReader r) {
        boolean swing = false, blockhit = false, noHitDelay = false, missPenalty = false, hitColor = false;
        while (r.hasNext()) { switch (r.nextField()) {
            case 1: swing = r.readBool(); break; case 2: blockhit = r.readBool(); break; case 3: noHitDelay = r.readBool(); break;
            // Unknown fields are skipped, and a repeated field keeps its last value.
            case 4: missPenalty = r.readBool(); break; case 5: hitColor = r.readBool(); break; default: r.skip(); } }
        return new CombatRules(swing, blockhit, noHitDelay, missPenalty, hitColor);
    }
    @Override public String toString() { return "CombatRules{legacySwing=" + legacySwing + ", legacyBlockhit=" + legacyBlockhit + ", noHitDelayVisual=" + noHitDelayVisual + ", missPenaltyVisual=" + missPenaltyVisual + ", legacyHitColor=" + legacyHitColor + '}'; }
}
