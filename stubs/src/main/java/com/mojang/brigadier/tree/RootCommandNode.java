// Stand-in for brigadier (not available here): the nameless top of the command tree.
package com.mojang.brigadier.tree;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super("", null, source -> true, null);
    }
}
