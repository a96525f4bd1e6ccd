/*
 * Keeps a per-player model of every open screen so that later patches, removals and retitles can
 * be checked against it, and so that reapply can resend the full current state. Each outgoing call
 * first updates the model under this object's lock and then sends a message on the ui:1 channel.
 * Incoming UiEvent messages are rate-limited and checked against that same model before the
 * screen's handler and the core listeners run. The shared screens map is guarded by the object's
 * monitor, and reset empties it without sending anything.
 */
package dev.ixvavex.api.common;

import dev.ixvavex.api.asset.Asset;
import dev.ixvavex.api.protocol.Message;
import dev.ixvavex.api.protocol.UiClose;
import dev.ixvavex.api.protocol.UiEvent;
import dev.ixvavex.api.protocol.UiNode;
import dev.ixvavex.api.protocol.UiOpen;
import dev.ixvavex.api.protocol.UiPatch;
import dev.ixvavex.api.ui.Node;
import dev.ixvavex.api.ui.Screen;
import dev.ixvavex.api.ui.UiApi;
import dev.ixvavex.api.ui.UiHandler;
import dev.ixvavex.api.ui.UiInteraction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The real {@link UiApi}, tracking open screens so it can reopen them on reapply. */
final class UiPart extends Part implements UiApi {

    /** At most 8 open screens per player. */
    static final int MAX_SCREENS = 8;
    /** At most 30 incoming interaction events per second. */
    static final int MAX_EVENTS_PER_SECOND = 30;

    /**
     * Mutable copy of an open screen. The title and node list change with retitle, patch and
     * remove, while the id, surface, width, closeable flag, anchor and handler stay as the Screen
     * defined them.
     */
    private static final class Live {
        final Screen screen;
        String title;
        final List<UiNode> nodes;
        final List<Asset> assets;

        Live(Screen screen) {
            this.screen = screen;
            this.title = screen.wire().title;
            // The nodes and assets are copied into new lists, so patch and remove edit this copy
            // and never the Screen's own lists.
            this.nodes = new ArrayList<>(screen.wire().nodes);
            this.assets = new ArrayList<>(screen.assets());
        }

        UiOpen wire() {
            UiOpen base = screen.wire();
            // Rebuilds the open message from the current title and nodes, so a reapply after
            // patches shows the patched screen.
            return new UiOpen(base.id, base.surface, title, nodes, base.width, base.closeable, base.anchor);
        }

        UiNode find(String id) {
            for (UiNode node : nodes) if (node.id.equals(id)) return node;
            return null;
        }
    }

    private final Map<String, Live> screens = new LinkedHashMap<>();
    private long windowStart;
    private int windowEvents;

    UiPart(TehoSession session) { super(session); }

    @Override
    public synchronized boolean open(Screen screen) {
        // Reopening an id that is already open replaces its entry, so this is allowed even when
        // the player is at the cap. Only a ninth distinct id throws.
        if (!screens.containsKey(screen.id()) && screens.size() >= MAX_SCREENS) {
            throw new IllegalStateException("At most " + MAX_SCREENS + " open screens per player");
        }
        Live live = new Live(screen);
        screens.put(screen.id(), live);
        return send("ui:1", live.wire(), live.assets);
    }

    @Override
    public synchronized boolean patch(String screenId, Node... nodes) {
        Live live = screens.get(screenId);
        if (live == null) return false;

        List<UiNode> changed = new ArrayList<>();
        List<Asset> assets = new ArrayList<>();
        List<UiNode> before = new ArrayList<>(live.nodes);
        for (Node node : nodes) {
            UiNode existing = live.find(node.id());
            // A replacement keeps the old node's parent, and a new node goes in at the top level.
            // For example, with [a, a1, b], patching a with a node that has one child gives index
            // 0, removes a and a1, and inserts the flattened pair at 0 to give [a, a1', b].
            String parent = existing == null ? "" : existing.parent;
            List<UiNode> flat = Screen.flatten(parent, Collections.singletonList(node), assets);
            // Removing the subtree can shrink the list below this index, so it is clamped before
            // the insert.
            int index = existing == null ? live.nodes.size() : live.nodes.indexOf(existing);
            removeSubtree(live, node.id());
            // Substituting in place keeps document order: a replacement node lands where the
            // node it replaced was, so child order does not quietly change on update.
            index = Math.min(index, live.nodes.size());
            live.nodes.addAll(index, flat);
            changed.addAll(flat);
        }
        // The cap is checked once, after every node has been applied. On failure nothing is sent
        // and no assets are added.
        if (live.nodes.size() > Screen.MAX_NODES) {
            // A refused patch puts the nodes back, so reapply still sends what the client has.
            live.nodes.clear();
            live.nodes.addAll(before);
            throw new IllegalStateException("a screen holds at most " + Screen.MAX_NODES + " nodes");
        }
        live.assets.addAll(assets);
        return send("ui:1", new UiPatch(screenId, changed, Collections.emptyList(), ""), assets);
    }

    @Override
    public synchronized boolean remove(String screenId, String... nodeIds) {
        Live live = screens.get(screenId);
        if (live == null) return false;
        for (String id : nodeIds) removeSubtree(live, id);
        // The requested ids are sent as given, even ones that were not in the model.
        return send("ui:1", new UiPatch(screenId, Collections.emptyList(), Arrays.asList(nodeIds), ""));
    }

    private static void removeSubtree(Live live, String id) {
        Set<String> doomed = new HashSet<>();
        doomed.add(id);
        // Keep passing over the list until no more descendants are found.
        boolean grew = true;
        // Each pass adds the children of nodes already doomed. The loop stops after a pass that
        // adds nothing, so a descendant listed before its parent is caught on a later pass.
        while (grew) {
            grew = false;
            for (UiNode node : live.nodes) {
                if (!doomed.contains(node.id) && doomed.contains(node.parent)) {
                    doomed.add(node.id);
                    grew = true;
                }
            }
        }
        live.nodes.removeIf(node -> doomed.contains(node.id));
    }

    @Override
    public synchronized boolean retitle(String screenId, String title) {
        Live live = screens.get(screenId);
        if (live == null) return false;
        live.title = title == null ? "" : title;
        return send("ui:1", new UiPatch(screenId, Collections.emptyList(), Collections.emptyList(), live.title));
    }

    @Override
    public synchronized boolean close(String screenId) {
        // The close message is sent even when the id was not open.
        screens.remove(screenId);
        return send("ui:1", new UiClose(screenId));
    }

    @Override
    public synchronized Set<String> openScreens() {
        // Returns a snapshot in opening order, so later opens and closes do not change a set that
        // was already returned.
        return Collections.unmodifiableSet(new LinkedHashSet<>(screens.keySet()));
    }

    @Override
    synchronized void reapply() {
        // Resends the full open message for each screen, including every asset gathered from
        // earlier patches.
        for (Live live : screens.values()) send("ui:1", live.wire(), live.assets);
    }

    @Override
    boolean receive(Message message) {
        if (!(message instanceof UiEvent)) return false;
        UiEvent event = (UiEvent) message;

        UiInteraction.Action action = UiInteraction.action(event.action);
        UiHandler handler;
        synchronized (this) {
            // Rate-limit over a fixed one-second window so a bad event loop cannot flood us.
            long now = System.currentTimeMillis();
            // The count restarts when more than 1000 ms have passed since the window began. The
            // 31st event within one window and every later one in it are dropped, but still
            // reported as handled.
            if (now - windowStart > 1000) {
                windowStart = now;
                windowEvents = 0;
            }
            if (++windowEvents > MAX_EVENTS_PER_SECOND) return true;
            if (action == null) return true;

            Live live = screens.get(event.id);
            if (live == null) return true;
            // Events for missing or disabled nodes are ignored. A CLOSED event instead drops the
            // screen, and its handler still gets the close.
            if (action != UiInteraction.Action.CLOSED) {
                UiNode node = live.find(event.node);
                if (node == null || node.disabled) return true;
            } else {
                screens.remove(event.id);
            }
            handler = live.screen.handler();
        }

        // The handler and listeners run after the lock is released, so slow or reentrant handler
        // code does not block other calls on this part. A handler exception is logged, and the
        // listeners still fire.
        UiInteraction interaction = new UiInteraction(event.id, event.node, action, event.value);
        if (handler != null) {
            try {
                handler.handle(session, interaction);
            } catch (RuntimeException failed) {
                core().bridge().warn("A Teho UI handler failed for " + event.id, failed);
            }
        }
        core().fire(listener -> listener.onUi(session, interaction));
        return true;
    }

    /**
     * Forgets all screens without telling the client.
     */
    @Override
    synchronized void reset() { screens.clear(); }
}
