// Stand-in for brigadier (not available here): registers, parses and runs commands.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.LinkedHashMap;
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
        CommandContextBuilder<S> context = new CommandContextBuilder<>(source, input);
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            int before = reader.getCursor();
            errors.clear();
            CommandNode<S> next = (node == root || reader.read() == ' ') && reader.canRead()
                    ? step(node, reader, context, errors) : null;
            if (next == null) {
                reader.setCursor(before);
                break;
            }
            CommandNode<S> target = next.getRedirect();
            context.withCommand(next.getCommand() == null && target != null ? target.getCommand() : next.getCommand());
            node = target != null ? target : next;
        }
        return new ParseResults<>(context, reader, errors);
    }

    private CommandNode<S> step(CommandNode<S> node, StringReader reader, CommandContextBuilder<S> context,
            Map<CommandNode<S>, CommandSyntaxException> errors) {
        int start = reader.getCursor();
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof LiteralCommandNode && child.canUse(context.getSource())
                    && (reader.getString() + " ").startsWith(child.getName() + " ", start)) {
                reader.setCursor(start + child.getName().length());
                return child;
            }
        }
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof ArgumentCommandNode<S, ?> argument && child.canUse(context.getSource())) {
                try {
                    Object value = argument.getType().parse(reader);
                    if (reader.canRead() && reader.peek() != ' ') {
                        throw new CommandSyntaxException("Expected whitespace after argument");
                    }
                    context.withArgument(child.getName(), value);
                    return child;
                } catch (CommandSyntaxException e) {
                    errors.put(child, e);
                    reader.setCursor(start);
                }
            }
        }
        return null;
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        Command<S> command = parse.getContext().getCommand();
        if (parse.getReader().canRead() && !parse.exceptions.isEmpty()) {
            throw parse.exceptions.values().iterator().next();
        }
        if (parse.getReader().canRead() || command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command");
        }
        return command.run(parse.getContext().build());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }
}
