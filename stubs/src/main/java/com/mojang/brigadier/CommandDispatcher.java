/*
 * Matches a command line against the registered tree by depth-first search, tries literals before
 * arguments, and runs the first node that consumes the whole line.
 */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import java.util.HashMap;
import java.util.Map;

// Stand-in of Brigadier for running the mod here (not its code): the command tree; parses a line against it and runs the node it ends on.
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, null, null);

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public CommandNode<S> getRoot() { return root; }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new HashMap<>();
        StringReader reader = new StringReader(input);
        CommandNode<S> node = walk(root, reader, source, args);
        // Unlike Brigadier, this stub runs only the end node's command and handles no redirects or
        // forks.
        if (node == null || node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, input, args));
    }

    /** Depth first: literals before arguments; the first path that uses the whole line wins. */
    private CommandNode<S> walk(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args) throws CommandSyntaxException {
        reader.skipWhitespace();
        if (!reader.canRead()) return node;
        int start = reader.getCursor();
        CommandSyntaxException failure = null;
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source) || child.getType() != null) continue;
            reader.setCursor(start);
            if (reader.readUnquotedString().equals(child.getName())) {
                CommandNode<S> end = walk(child, reader, source, args);
                if (end != null) return end;
            }
        }
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source) || child.getType() == null) continue;
            reader.setCursor(start);
            try {
                Object value = child.getType().parse(reader);
                if (reader.canRead() && reader.getRemaining().charAt(0) != ' ') throw new CommandSyntaxException("Expected whitespace to end one argument");
                Map<String, Object> tried = new HashMap<>(args);
                tried.put(child.getName(), value);
                CommandNode<S> end = walk(child, reader, source, tried);
                if (end != null) { args.putAll(tried); return end; }
            } catch (CommandSyntaxException e) {
                failure = e;
            }
        }
        reader.setCursor(start);
        if (failure != null) throw failure;
        return null;
    }
}
