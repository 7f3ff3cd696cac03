// Stand-in for brigadier (not available here): collects arguments and the command while parsing.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandContextBuilder<S> {
    private final S source;
    private final Map<String, Object> arguments = new LinkedHashMap<>();
    private Command<S> command;

    public CommandContextBuilder(S source) {
        this.source = source;
    }

    public S getSource() {
        return source;
    }

    /**
     * Brigadier stores a ParsedArgument and returns this builder; here the bare value, returning
     * nothing.
     */
    public void withArgument(String name, Object value) {
        arguments.put(name, value);
    }

    public void withCommand(Command<S> command) {
        this.command = command;
    }

    public Command<S> getCommand() {
        return command;
    }

    public CommandContext<S> build() {
        return new CommandContext<>(source, new LinkedHashMap<>(arguments));
    }
}
