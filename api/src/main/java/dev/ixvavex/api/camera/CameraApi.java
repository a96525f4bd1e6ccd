/*
 * Declares camera effects: shake, field-of-view punch, look-at a point or player, letterbox bars,
 * cutscenes started or stopped by id, and colour fades; each call returns a boolean.
 */
package dev.ixvavex.api.camera;

import java.util.UUID;

public interface CameraApi {

    boolean shake(double intensity, long durationMs, double frequency);

    boolean fovPunch(int degrees, long durationMs);

    boolean lookAt(double x, double y, double z, long inMs, long holdMs);

    boolean lookAt(UUID playerId, long inMs, long holdMs);

    boolean letterbox(boolean on, double height, long fadeMs);

    boolean cutscene(Cutscene cutscene);

    boolean stopCutscene(String id);

    boolean fade(int argbColor, long inMs, long holdMs, long outMs);
}
