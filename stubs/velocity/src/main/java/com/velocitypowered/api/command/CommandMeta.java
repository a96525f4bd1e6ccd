// Stand-in for the Velocity proxy API (com.velocitypowered.api): only the members the Teho plugin calls.
package com.velocitypowered.api.command;

import java.util.Collection;

/** The aliases of a command and the plugin that owns it. */
public interface CommandMeta {

    Collection<String> getAliases();

    Object getPlugin();

    interface Builder {
        Builder plugin(Object plugin);

        CommandMeta build();
    }
}
