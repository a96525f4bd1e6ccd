// Stand-in for the Velocity proxy's command manager: SimpleCommands by alias, run and completed
// with their invocation after the command's own permission check.
package dev.ixvavex.stub.velocity;

import com.velocitypowered.api.command.Command;
import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.command.CommandMeta;
import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.slf4j.Logger;

final class ProxyCommands implements CommandManager {

    private final Map<String, SimpleCommand> commands = new ConcurrentHashMap<>();
    private final Logger logger;

    ProxyCommands(Logger logger) {
        this.logger = logger;
    }

    @Override
    public CommandMeta.Builder metaBuilder(String alias) {
        // Velocity's builder also takes further aliases and hints; this one records only the
        // owning plugin, so each meta carries just the alias passed here.
        return new CommandMeta.Builder() {
            private Object plugin;

            @Override
            public CommandMeta.Builder plugin(Object owner) {
                plugin = owner;
                return this;
            }

            @Override
            public CommandMeta build() {
                Object owner = plugin;
                return new CommandMeta() {
                    @Override public Collection<String> getAliases() { return List.of(alias.toLowerCase(Locale.ROOT)); }
                    @Override public Object getPlugin() { return owner; }
                };
            }
        };
    }

    @Override
    public void register(CommandMeta meta, Command command) {
        // Unlike Velocity, which also registers BrigadierCommand and RawCommand implementations,
        // this stub rejects any command that is not a SimpleCommand.
        if (!(command instanceof SimpleCommand)) {
            throw new IllegalArgumentException("this proxy runs SimpleCommands only");
        }
        for (String alias : meta.getAliases()) commands.put(alias, (SimpleCommand) command);
    }

    /** Runs "alias words..."; false when no such command or the source may not run it. */
    boolean execute(CommandSource source, String line) {
        String[] parts = line.trim().split(" ", 2);
        SimpleCommand command = commands.get(parts[0].toLowerCase(Locale.ROOT));
        String rest = parts.length > 1 ? parts[1].trim() : "";
        SimpleCommand.Invocation invocation = invocation(source, parts[0], rest.isEmpty() ? new String[0] : rest.split(" +"));
        if (command == null || !command.hasPermission(invocation)) return false;
        try {
            command.execute(invocation);
        } catch (RuntimeException failed) {
            logger.error("Command '" + line + "' failed", failed);
            source.sendMessage(Component.text("An error occurred while running this command.", NamedTextColor.RED));
        }
        return true;
    }

    /** Completions for the last word of "alias words..."; empty when the source may not run it. */
    List<String> suggest(CommandSource source, String line) {
        String[] parts = line.split(" ", 2);
        SimpleCommand command = commands.get(parts[0].toLowerCase(Locale.ROOT));
        if (command == null || parts.length < 2) return List.of();
        SimpleCommand.Invocation invocation = invocation(source, parts[0], parts[1].split(" ", -1));
        return command.hasPermission(invocation) ? command.suggest(invocation) : List.of();
    }

    private static SimpleCommand.Invocation invocation(CommandSource source, String alias, String[] arguments) {
        return new SimpleCommand.Invocation() {
            @Override public CommandSource source() { return source; }
            @Override public String alias() { return alias; }
            @Override public String[] arguments() { return arguments; }
        };
    }
}
