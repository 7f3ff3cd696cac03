// Stand-in for brigadier (not available here): a node of the command tree.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final String name;
    private Command<S> command;
    private Predicate<S> requirement;
    private CommandNode<S> redirect;

    CommandNode(String name, Command<S> command, Predicate<S> requirement, CommandNode<S> redirect) {
        this.name = name;
        this.command = command;
        this.requirement = requirement;
        this.redirect = redirect;
    }

    public String getName() {
        return name;
    }

    public Command<S> getCommand() {
        return command;
    }

    public CommandNode<S> getRedirect() {
        return redirect;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    public Collection<CommandNode<S>> getChildren() {
        return children.values();
    }

    public void addChild(CommandNode<S> node) {
        CommandNode<S> existing = children.putIfAbsent(node.name, node);
        if (existing != null) {
            existing.command = node.command != null ? node.command : existing.command;
            // Brigadier merges only a non-null command and the children, keeping the existing
            // node's redirect and requirement, which this stub overwrites.
            existing.redirect = node.redirect != null ? node.redirect : existing.redirect;
            existing.requirement = node.requirement;
            node.children.values().forEach(existing::addChild);
        }
    }
}
