/*
 * Carries a camera shake as three unsigned numbers, intensity, duration in milliseconds and
 * frequency, on fields 1 to 3. Any of them missing from the wire reads as 0.
 */
package dev.ixvavex.api.protocol;

/** Camera shake effect. */
public final class CameraShake implements Message {
    public final int intensity, durationMs, frequency;
    public CameraShake(int intensity, int durationMs, int frequency) { this.intensity = intensity; this.durationMs = durationMs; this.frequency = frequency; }
    @Override public int type() { return TehoProtocol.CAMERA_SHAKE; }
    /**
     * All three values use uint, and read uses readUint for the same fields.
     */
    @Override public void write(WireWriter w) { w.uint(1, intensity); w.uint(2, durationMs); w.uint(3, frequency); }
    static CameraShake read(WireReader r) {
        int intensity = 0, durationMs = 0, frequency = 0;
        while (r.hasNext()) { switch (r.nextField()) {
            case 1: intensity = r.readUint(); break; case 2: durationMs = r.readUint(); break; case 3: frequency = r.readUint(); break; default: r.skip(); } }
        return new CameraShake(intensity, durationMs, frequency);
    }
    @Override public String toString() { return "CameraShake{intensity=" + intensity + ", durationMs=" + durationMs + ", frequency=" + frequency + '}'; }
}
