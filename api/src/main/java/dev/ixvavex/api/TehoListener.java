package dev.ixvavex.api;

import dev.ixvavex.api.pack.PackApi;
import dev.ixvavex.api.staff.InspectResponder;
import dev.ixvavex.api.staff.StaffTool;
import dev.ixvavex.api.staff.Target;
import dev.ixvavex.api.ui.UiInteraction;

import java.util.List;
import java.util.Set;

/**
 * Everything a running Teho side sends you, and the hooks below are where you get it.
 *
 * <p>Every callback has a do-nothing default, so listen for what you care about.
 */
public interface TehoListener {
    /** The player's session is up. */
    default void onReady(TehoPlayer player) {}
    /** The player's session ended. */
    default void onLeave(TehoPlayer player) {}

    /** The player answered a consent prompt. */
    default void onConsent(TehoPlayer player, String scope, List<String> items, boolean granted) {}

    /** One of Teho's staff tools was switched on or off. */
    default void onStaffTool(TehoPlayer player, StaffTool tool, boolean active) {}

    /** A gameplay event reported for the player. */
    default void onEvent(TehoPlayer player, String kind, String target, String value) {}

    /** The player's privileges changed; {@code error} describes a failed grant. */
    default void onPrivileges(TehoPlayer player, Set<String> privileges, String error) {}

    /** A staff player asked to inspect a target; answer through {@code responder}. */
    default void onInspect(TehoPlayer staff, Target target, InspectResponder responder) {}

    /** A staff player took an action on a target. */
    default void onStaffAction(TehoPlayer staff, String action, Target target) {}

    /** A keybind was pressed or released. */
    default void onKey(TehoPlayer player, String keybind, boolean pressed, long heldMs) {}

    /** A UI Kit window received player input. */
    default void onUi(TehoPlayer player, UiInteraction interaction) {}

    /** The player clicked a hologram. */
    default void onHologramClick(TehoPlayer player, String hologram) {}

    /** A cutscene finished on the client. {@code skipped} is true when the player skipped it. */
    default void onCutsceneEnded(TehoPlayer player, String cutscene, boolean skipped) {}

    /** A pack's download state changed. */
    default void onPackStatus(TehoPlayer player, String sha1, PackApi.State state) {}
}
