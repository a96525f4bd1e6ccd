// Stand-in for the Sponge server behind the real Sponge API: the factories and builders that the
// API's static calls (ResourceKey.resolve, the registry constants, Parameter, Command.builder,
// CommandCompletion, CommandResult, Task.builder) fetch from the game, only those the plugin reaches.
// They hold no game of their own, because the API keeps what they make in static fields.
package dev.ixvavex.stub.sponge;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

import org.spongepowered.api.ResourceKey;
import org.spongepowered.api.command.Command;
import org.spongepowered.api.command.CommandCause;
import org.spongepowered.api.command.CommandCompletion;
import org.spongepowered.api.command.CommandResult;
import org.spongepowered.api.command.parameter.Parameter;
import org.spongepowered.api.command.parameter.managed.ValueParameter;
import org.spongepowered.api.registry.DefaultedRegistryReference;
import org.spongepowered.api.registry.DefaultedRegistryType;
import org.spongepowered.api.registry.RegistryKey;
import org.spongepowered.api.registry.RegistryType;
import org.spongepowered.api.scheduler.Task;

/**
 * Each object made here is a Fake proxy that answers only the methods named in its chain; any
 * other non-default call throws UnsupportedOperationException, where Sponge's own objects would
 * work.
 */
final class Providers {
    /** How each served value parser reads the text left on the command line. */
    private static final Map<String, UnaryOperator<String>> PARSERS = Map.of(
            "sponge:remaining_joined_strings", String::trim);

    private Providers() {
    }

    static Object factory(Class<?> type) {
        if (type == ResourceKey.Factory.class) {
            return Fake.of(type, "ResourceKey.Factory")
                    .on("of", a -> key((String) a[0], (String) a[1]))
                    .on("resolve", a -> {
                        String text = (String) a[0];
                        int colon = text.indexOf(':');
                        return colon < 0 ? key("minecraft", text) : key(text.substring(0, colon), text.substring(colon + 1));
                    }).make();
        }
        if (type == RegistryType.Factory.class) {
            // The root key in the first argument is dropped, and the type answers only
            // asDefaultedType.
            return Fake.of(type, "RegistryType.Factory").on("create", a -> registryType((ResourceKey) a[1])).make();
        }
        if (type == RegistryKey.Factory.class) {
            return Fake.of(type, "RegistryKey.Factory").on("of", a -> registryKey((ResourceKey) a[1])).make();
        }
        if (type == Parameter.Factory.class) {
            return Fake.of(type, "Parameter.Factory").on("createParameterBuilder", a -> parameterBuilder()).make();
        }
        if (type == CommandCompletion.Factory.class) {
            // Any tooltip argument is ignored and tooltip() is not answered, unlike Sponge's
            // completion.
            return Fake.of(type, "CommandCompletion.Factory").on("completion", a -> Fake.of(CommandCompletion.class, a[0])
                    .on("completion", b -> a[0]).make()).make();
        }
        if (type == CommandResult.Factory.class) {
            // The result answers none of CommandResult's methods, so isSuccess throws where
            // Sponge's returns true.
            return Fake.of(type, "CommandResult.Factory")
                    .on("success", a -> Fake.of(CommandResult.class, "success").make()).make();
        }
        throw new UnsupportedOperationException("The Sponge stand-in has no factory " + type.getName());
    }

    static Object builder(Class<?> type) {
        if (type == Command.Builder.class) {
            return commandBuilder();
        }
        if (type == Task.Builder.class) {
            return taskBuilder();
        }
        throw new UnsupportedOperationException("The Sponge stand-in has no builder " + type.getName());
    }

    static ResourceKey key(String namespace, String value) {
        return Fake.of(ResourceKey.class, namespace + ":" + value)
                .on("namespace", a -> namespace).on("value", a -> value).make();
    }

    private static RegistryType<?> registryType(ResourceKey location) {
        return Fake.of(RegistryType.class, location)
                .on("asDefaultedType", a -> Fake.of(DefaultedRegistryType.class, location).make()).make();
    }

    /** A key into a registry; its reference finds the served value parser of that name. */
    private static RegistryKey<?> registryKey(ResourceKey location) {
        return Fake.of(RegistryKey.class, location)
                .on("asDefaultedReference", a -> Fake.of(DefaultedRegistryReference.class, location)
                        .on("get", b -> {
                            UnaryOperator<String> parser = PARSERS.get(location.asString());
                            if (parser == null) {
                                throw new UnsupportedOperationException("The Sponge stand-in has no " + location);
                            }
                            // The value parser answers none of its methods; only its state, the
                            // function from PARSERS, can be read through Fake.state.
                            return Fake.of(ValueParameter.class, parser).make();
                        }).make()).make();
    }

    /** The built parameter answers its own accessors; its parsers' state reads the text. */
    private static Object parameterBuilder() {
        List<Object> parsers = new ArrayList<>();
        Object[] completer = new Object[1];
        boolean[] optional = new boolean[1];
        // The key is dropped, so the built parameter cannot return it the way Sponge's key() does.
        return Fake.of(Parameter.Value.Builder.class, "Parameter.Value.Builder")
                .on("key", a -> Fake.SELF)
                .on("addParser", a -> { parsers.add(a[0]); return Fake.SELF; })
                .on("optional", a -> { optional[0] = true; return Fake.SELF; })
                .on("completer", a -> { completer[0] = a[0]; return Fake.SELF; })
                .on("build", a -> Fake.of(Parameter.Value.class, "Parameter.Value")
                        .on("parsers", b -> List.copyOf(parsers))
                        .on("completer", b -> completer[0])
                        .on("isOptional", b -> optional[0]).make()).make();
    }

    private static Object commandBuilder() {
        List<Parameter> parameters = new ArrayList<>();
        Object[] executor = new Object[1];
        String[] permission = new String[1];
        return Fake.of(Command.Builder.class, "Command.Builder")
                .on("permission", a -> { permission[0] = (String) a[0]; return Fake.SELF; })
                .on("addParameter", a -> { parameters.add((Parameter) a[0]); return Fake.SELF; })
                .on("executor", a -> { executor[0] = a[0]; return Fake.SELF; })
                .on("build", a -> Fake.of(Command.Parameterized.class, "Command.Parameterized")
                        .on("parameters", b -> List.copyOf(parameters))
                        .on("executor", b -> Optional.ofNullable(executor[0]))
                        .on("executionRequirements", b -> (Predicate<CommandCause>) cause ->
                                permission[0] == null || cause.hasPermission(permission[0])).make()).make();
    }

    /** The built task's state is what it runs; it answers its own delay. */
    private static Object taskBuilder() {
        Runnable[] run = new Runnable[1];
        Duration[] delay = {Duration.ZERO};
        // The plugin is ignored, and build needs neither plugin nor action, whereas Sponge's
        // builder refuses to build without them.
        return Fake.of(Task.Builder.class, "Task.Builder")
                .on("plugin", a -> Fake.SELF)
                .on("execute", a -> { run[0] = (Runnable) a[0]; return Fake.SELF; })
                .on("delay", a -> { delay[0] = Duration.ofMillis(((TimeUnit) a[1]).toMillis((Long) a[0])); return Fake.SELF; })
                .on("build", a -> Fake.of(Task.class, run[0]).on("delay", b -> delay[0]).make())
                .make();
    }
}
