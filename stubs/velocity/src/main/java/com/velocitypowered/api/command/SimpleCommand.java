// Stand-in for the Velocity proxy API (com.velocitypowered.api): only the members the Teho plugin calls.
package com.velocitypowered.api.command;

import java.util.List;

/** A command whose arguments arrive as the words after its alias. */
public interface SimpleCommand extends Command {

    void execute(Invocation invocation);

    default List<String> suggest(Invocation invocation) {
        return List.of();
    }

    default boolean hasPermission(Invocation invocation) {
        return true;
    }

    /** One run of the command: who ran it, under which alias, with which words. */
    interface Invocation {
        CommandSource source();

        String alias();

        String[] arguments();
    }
}
