// Stand-in for Brigadier's RootCommandNode, written from this mod's calls.
package com.mojang.brigadier.tree;

/** The nameless root whose children are the registered commands. */
public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super(null, source -> true);
    }

    @Override
    public String getName() {
        return "";
    }
}
