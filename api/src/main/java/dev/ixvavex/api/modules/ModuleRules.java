package dev.ixvavex.api.modules;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Everything a game mode needs from the module host, in one immutable value:
 * which modules or categories switch off, what a competitive mode is allowed, exact
 * setting caps, and an operator-facing reason.
 */
public final class ModuleRules {

    /** No rules. */
    public static final ModuleRules NONE = builder().build();

    private final Set<String> disabled;
    private final Set<String> disabledCategories;
    private final boolean competitive;
    private final Set<String> allowed;
    private final String reason;
    private final List<SettingCap> caps;

    private ModuleRules(Builder builder) {
        // The builder's collections are copied here, so one builder can be edited and built again
        // without changing rules already built. LinkedHashSet keeps insertion order.
        this.disabled = Collections.unmodifiableSet(new LinkedHashSet<>(builder.disabled));
        this.disabledCategories = Collections.unmodifiableSet(new LinkedHashSet<>(builder.disabledCategories));
        this.competitive = builder.competitive;
        this.allowed = Collections.unmodifiableSet(new LinkedHashSet<>(builder.allowed));
        this.reason = builder.reason;
        // The caps are keyed by id in the builder, so there is at most one cap per module.key. A
        // replaced cap keeps its first position.
        this.caps = Collections.unmodifiableList(new ArrayList<>(builder.caps.values()));
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Starts a builder from this ruleset. */
    public Builder toBuilder() {
        Builder builder = new Builder();
        builder.disabled.addAll(disabled);
        builder.disabledCategories.addAll(disabledCategories);
        builder.competitive = competitive;
        builder.allowed.addAll(allowed);
        builder.reason = reason;
        for (SettingCap cap : caps) {
            // Caps are re-keyed by id, so cap() and uncap() on the new builder replace or remove
            // them as usual.
            builder.caps.put(cap.id(), cap);
        }
        return builder;
    }

    /** Module names that must stay off. */
    public Set<String> disabled() { return disabled; }

    /** Uppercase category names that must stay off. */
    public Set<String> disabledCategories() { return disabledCategories; }

    /** Whether this is a competitive mode. */
    public boolean competitive() { return competitive; }

    /** Module names a competitive mode allows. */
    public Set<String> allowed() { return allowed; }

    /** Short operator-facing reason. */
    public String reason() { return reason; }

    /** Exact setting caps and pins. */
    public List<SettingCap> caps() { return caps; }

    /** Whether these rules constrain anything at all. */
    public boolean isEmpty() {
        // Reason and allowed are not checked. Only competitive() fills allowed, so a ruleset with
        // only a reason counts as empty.
        return disabled.isEmpty() && disabledCategories.isEmpty() && !competitive && caps.isEmpty();
    }

    public static final class Builder {
        private final Set<String> disabled = new LinkedHashSet<>();
        private final Set<String> disabledCategories = new LinkedHashSet<>();
        private final Set<String> allowed = new LinkedHashSet<>();
        private final Map<String, SettingCap> caps = new LinkedHashMap<>();
        private boolean competitive;
        private String reason = "";

        /** Switches these modules off, by module name. */
        public Builder disable(String... modules) {
            return disable(Arrays.asList(modules));
        }

        public Builder disable(Collection<String> modules) {
            disabled.addAll(modules);
            return this;
        }

        /** Takes modules back off the {@link #disable} list. */
        public Builder enable(String... modules) {
            // Only exact module names are removed; disabled categories are untouched.
            disabled.removeAll(Arrays.asList(modules));
            return this;
        }

        /** Switches entire categories off; names are stored uppercased. */
        public Builder disableCategory(String... categories) {
            for (String category : categories) {
                // ROOT locale keeps uppercasing the same whatever the default locale is (for
                // example Turkish dotless i).
                disabledCategories.add(category.toUpperCase(java.util.Locale.ROOT));
            }
            return this;
        }

        /** Competitive mode, allowing only these modules. */
        public Builder competitive(String... allowedModules) {
            return competitive(Arrays.asList(allowedModules));
        }

        public Builder competitive(Collection<String> allowedModules) {
            this.competitive = true;
            // The allowed list is replaced, not merged, so only the last call's modules are kept.
            this.allowed.clear();
            this.allowed.addAll(allowedModules);
            return this;
        }

        /** Clears competitive mode and its allowed list. */
        public Builder casual() {
            this.competitive = false;
            this.allowed.clear();
            return this;
        }

        /** Caps or pins a setting; a cap for the same setting replaces an earlier one. */
        public Builder cap(SettingCap cap) {
            // Putting an existing key replaces the earlier cap but keeps its place in the order.
            caps.put(cap.id(), cap);
            return this;
        }

        /** Removes a cap previously added for this setting. */
        public Builder uncap(String module, String key) {
            // This must build the key the same way as SettingCap.id(), or uncap misses the cap.
            caps.remove(module + "." + key);
            return this;
        }

        /** Short operator-facing reason; {@code null} becomes empty. */
        public Builder reason(String reason) {
            this.reason = reason == null ? "" : reason;
            return this;
        }

        public ModuleRules build() {
            return new ModuleRules(this);
        }
    }
}
