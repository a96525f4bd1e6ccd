// Stand-in for Fabric API's CommandRegistrationCallback: mods add commands to the dispatcher.
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

@FunctionalInterface
public interface CommandRegistrationCallback {
    Event<CommandRegistrationCallback> EVENT = EventFactory.createArrayBacked(CommandRegistrationCallback.class,
            listeners -> (dispatcher, registries, environment) -> {
                for (CommandRegistrationCallback listener : listeners) listener.register(dispatcher, registries, environment);
            });

    void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext registries,
            Commands.CommandSelection environment);
}
