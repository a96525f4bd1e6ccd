/*
 * Records callbacks as text so tests can compare the whole sequence of events with one list
 * equality. Each callback it overrides appends one space-separated line of the callback kind,
 * player name and arguments, for example "tool Alex XRAY true". Callbacks it does not override,
 * such as onInspect, add no line.
 */
package dev.ixvavex.api.common;

import dev.ixvavex.api.TehoListener;
import dev.ixvavex.api.TehoPlayer;
import dev.ixvavex.api.pack.PackApi;
import dev.ixvavex.api.staff.StaffTool;
import dev.ixvavex.api.staff.Target;
import dev.ixvavex.api.ui.UiInteraction;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A plugin's listener that writes down each callback it hears, one line each. */
final class Heard implements TehoListener {
    /**
     * CopyOnWriteArrayList lets callbacks append while a test iterates or compares the list,
     * without ConcurrentModificationException.
     */
    final List<String> lines = new CopyOnWriteArrayList<>();

    @Override public void onReady(TehoPlayer player) { lines.add("ready " + player.name()); }
    @Override public void onLeave(TehoPlayer player) { lines.add("leave " + player.name()); }
    @Override public void onConsent(TehoPlayer player, String scope, List<String> items, boolean granted) {
        // items is printed with List.toString, giving for example "consent Alex staff [xray,
        // inspector] true".
        lines.add("consent " + player.name() + " " + scope + " " + items + " " + granted);
    }
    @Override public void onStaffTool(TehoPlayer player, StaffTool tool, boolean active) {
        lines.add("tool " + player.name() + " " + tool + " " + active);
    }
    @Override public void onStaffAction(TehoPlayer staff, String action, Target target) {
        // target is printed through its toString, which the tests expect to read like "block 1 2
        // 3".
        lines.add("action " + staff.name() + " " + action + " " + target);
    }
    @Override public void onKey(TehoPlayer player, String keybind, boolean pressed, long heldMs) {
        lines.add("key " + player.name() + " " + keybind + " " + pressed + " " + heldMs);
    }
    @Override public void onUi(TehoPlayer player, UiInteraction interaction) {
        lines.add("ui " + player.name() + " " + interaction.screen() + " " + interaction.node() + " "
                + interaction.action() + " " + interaction.value());
    }
    @Override public void onHologramClick(TehoPlayer player, String hologram) {
        lines.add("click " + player.name() + " " + hologram);
    }
    @Override public void onCutsceneEnded(TehoPlayer player, String cutscene, boolean skipped) {
        lines.add("cutscene " + player.name() + " " + cutscene + " " + skipped);
    }
    @Override public void onPackStatus(TehoPlayer player, String sha1, PackApi.State state) {
        lines.add("pack " + player.name() + " " + sha1 + " " + state);
    }
}
