// Stand-in for brigadier (not available here): registers, parses and runs commands.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public ParseResults<S> parse(String input, S source) {
        StringReader reader = new StringReader(input);
        CommandContextBuilder<S> context = new CommandContextBuilder<>(source);
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        descend(root, reader, context, errors);
        return new ParseResults<>(context, reader, errors);
    }

    /** Takes the first child (literals first) whose rest parses to the end; failing that, follows the first that parses. */
    private boolean descend(CommandNode<S> node, StringReader reader, CommandContextBuilder<S> context,
            Map<CommandNode<S>, CommandSyntaxException> errors) {
        int before = reader.getCursor();
        errors.clear();
        if (!reader.canRead()) {
            return true;
        }
        if ((node != root && reader.read() != ' ') || !reader.canRead()) {
            reader.setCursor(before);
            return false;
        }
        int start = reader.getCursor();
        List<CommandNode<S>> children = new ArrayList<>(node.getChildren());
        children.sort(Comparator.comparing(child -> !(child instanceof LiteralCommandNode)));
        CommandNode<S> first = null;
        for (CommandNode<S> child : children) {
            if (step(child, start, reader, context, errors)) {
                first = first == null ? child : first;
                if (descend(enter(child, context), reader, context, new LinkedHashMap<>())) {
                    return true;
                }
            }
        }
        if (first == null) {
            reader.setCursor(before);
            return false;
        }
        step(first, start, reader, context, errors);
        descend(enter(first, context), reader, context, errors);
        return false;
    }

    private CommandNode<S> enter(CommandNode<S> next, CommandContextBuilder<S> context) {
        CommandNode<S> target = next.getRedirect();
        context.withCommand(next.getCommand());
        return target != null ? target : next;
    }

    private boolean step(CommandNode<S> child, int start, StringReader reader, CommandContextBuilder<S> context,
            Map<CommandNode<S>, CommandSyntaxException> errors) {
        reader.setCursor(start);
        if (!child.canUse(context.getSource())) {
            return false;
        }
        if (child instanceof LiteralCommandNode) {
            if (!(reader.getString() + " ").startsWith(child.getName() + " ", start)) {
                return false;
            }
            reader.setCursor(start + child.getName().length());
            return true;
        }
        try {
            Object value = ((ArgumentCommandNode<S, ?>) child).getType().parse(reader);
            if (reader.canRead() && reader.peek() != ' ') {
                throw new CommandSyntaxException("Expected whitespace after argument");
            }
            context.withArgument(child.getName(), value);
            return true;
        } catch (CommandSyntaxException e) {
            errors.put(child, e);
            reader.setCursor(start);
            return false;
        }
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        Command<S> command = parse.getContext().getCommand();
        // Whenever input is left over, the first recorded argument error is thrown, even when
        // several were recorded; brigadier throws a recorded error only when exactly one exists,
        // and otherwise its own unknown-command or unknown-argument error.
        if (parse.getReader().canRead() && !parse.exceptions.isEmpty()) {
            throw parse.exceptions.values().iterator().next();
        }
        if (parse.getReader().canRead() || command == null) {
            // One fixed message covers both leftover input and a missing command here, where
            // brigadier reports these as "Unknown command" or an unknown-argument error.
            throw new CommandSyntaxException("Unknown or incomplete command");
        }
        return command.run(parse.getContext().build());
    }
}
