// Stand-in for the Velocity proxy API (com.velocitypowered.api): only the members the Teho plugin calls.
package com.velocitypowered.api.command;

/** A command the proxy runs; {@link SimpleCommand} is the kind the plugin registers. */
public interface Command {
}
