// Stand-in for Brigadier.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        // Brigadier merges repeated literals; this appends another root.
        roots.add(command);
    }

    /** Walks the tree word by word, one space between words, and runs the command of the node where the input ends. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        List<ArgumentBuilder<S, ?>> children = roots;
        ArgumentBuilder<S, ?> node = null;
        for (String rest = input; !rest.isEmpty(); children = node.children) {
            node = null;
            // The first child to parse wins, and a throwing parse ends the command; Brigadier
            // tries every child and keeps the best.
            for (ArgumentBuilder<S, ?> child : children) {
                String token = child.token(rest);
                Object value = child.parse(token);
                if (value != null) {
                    arguments.put(child.name, value);
                    node = child;
                    rest = rest.substring(Math.min(rest.length(), token.length() + 1));
                    break;
                }
            }
            if (node == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        if (node == null || node.command == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.command.run(new CommandContext<>(source, arguments));
    }
}
