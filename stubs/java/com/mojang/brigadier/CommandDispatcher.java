// Stand-in for Brigadier's CommandDispatcher (command library the game ships, not served here): one-word commands only.
package com.mojang.brigadier;

import java.util.HashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

public final class CommandDispatcher<S> {
    private final Map<String, Command<S>> commands = new HashMap<>();

    public void register(LiteralArgumentBuilder<S> command) {
        commands.put(command.getLiteral(), command.getCommand());
    }

    /**
     * Runs the command typed (without its slash) for the source and returns its result. A word no command
     * answers, or a registered word with nothing to run, is rejected.
     */
    public int execute(String input, S source) {
        Command<S> command = commands.get(input.trim());
        if (command == null) {
            throw new IllegalArgumentException("Unknown or incomplete command: " + input);
        }
        return command.run(new CommandContext<>(source));
    }
}
