// Stand-in for Brigadier's CommandContext (command library the game ships, not served here): the source a command runs for.
package com.mojang.brigadier.context;

public final class CommandContext<S> {
    private final S source;

    public CommandContext(S source) {
        this.source = source;
    }

    public S getSource() {
        return source;
    }
}
