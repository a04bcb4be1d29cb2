// Stands in for Brigadier's dispatcher.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final ArgumentBuilder<S> root = new ArgumentBuilder<>("", null);

    public void register(ArgumentBuilder<S> command) {
        root.then(command);
    }

    public int execute(String input, S source) {
        Map<String, String> arguments = new HashMap<>();
        String[] words = input.split(" ");
        ArgumentBuilder<S> node = walk(words, words.length, source, arguments);
        if (node == null || node.command == null) {
            // Brigadier throws its checked CommandSyntaxException instead; Main.command catches
            // this type.
            throw new IllegalArgumentException("Unknown or incomplete command: " + input);
        }
        return node.command.run(new CommandContext<>(source, arguments));
    }

    // Completions for the last, partial word of the input.
    public List<String> getCompletionSuggestions(String input, S source) {
        Map<String, String> arguments = new HashMap<>();
        String[] words = input.split(" ", -1);
        ArgumentBuilder<S> node = walk(words, words.length - 1, source, arguments);
        List<String> result = new ArrayList<>();
        if (node == null) return result;
        for (ArgumentBuilder<S> child : node.children) {
            if (!child.requirement.test(source)) continue;
            if (child.type == null) result.add(child.name);
            else if (child.suggestions != null) result.addAll(child.suggestions.getSuggestions(
                    new CommandContext<>(source, arguments), new SuggestionsBuilder()).join());
        }
        String partial = words[words.length - 1].toLowerCase();
        // The stub filters provider results itself; Brigadier leaves that filtering to the
        // provider.
        result.removeIf(s -> !s.toLowerCase().startsWith(partial));
        return result;
    }

    // A node the source may not use does not exist for it.
    private ArgumentBuilder<S> walk(String[] words, int count, S source, Map<String, String> arguments) {
        ArgumentBuilder<S> node = root;
        for (int i = 0; i < count && node != null; i++) {
            String word = words[i];
            // The first match wins, and an argument node takes any word; Brigadier prefers a
            // matching literal.
            node = node.children.stream()
                    .filter(c -> c.requirement.test(source) && (c.type != null || c.name.equals(word)))
                    .findFirst().orElse(null);
            if (node != null && node.type != null) arguments.put(node.name, word);
        }
        return node;
    }
}
