package dev.ixvavex.api.keybind;

import java.util.List;

/**
 * Advertises the module toggles this module contributes to the <b>Controls</b> list.
 */
public interface KeybindApi {

    /**
     * Registers (or replaces) the toggles this module contributes, under the
     * registration {@code id}.
     *
     * @return {@code true} if the client accepted the registration
     */
    boolean register(String id, List<Keybind> keybinds);

    /** Withdraws all keybinds previously registered from this module. */
    boolean clear();

    /** Keybinds currently registered by this module. */
    List<Keybind> registered();
}
