package dev.ixvavex.api.keybind;

import java.util.List;

/**
 * Advertises the module toggles this module contributes to the <b>Controls</b> list.
 */
public interface KeybindApi {

    /**
     * Registers (or replaces) the toggles this module contributes, under the Controls
     * {@code category}.
     *
     * @return {@code true} if the client accepted the registration
     */
    boolean register(String category, List<Keybind> binds);

    /** Withdraws all keybinds previously registered from this module. */
    boolean clear();

    /** Keybinds currently registered by this module. */
    List<Keybind> registered();
}
