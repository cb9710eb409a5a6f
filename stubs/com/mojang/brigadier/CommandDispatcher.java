// Stand-in for brigadier's CommandDispatcher: keeps the registered command trees, runs a typed line
// (without its leading '/') and completes a partly typed one.
package com.mojang.brigadier;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    /** Runs the command of the node that the whole line reaches, words separated by one space. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = root;
        int cursor = 0;
        while (cursor < input.length()) {
            if (node != root && input.charAt(cursor++) != ' ') throw unknown(input);
            ArgumentBuilder<S, ?> next = null;
            String rest = input.substring(cursor);
            // Children are tried in the order they were added, and the first match wins, so an
            // argument node added before a literal takes the word. Brigadier tries a matching
            // literal before any argument.
            for (ArgumentBuilder<S, ?> child : node.getArguments()) {
                if (child instanceof LiteralArgumentBuilder<?> literal && rest.split(" ", 2)[0].equals(literal.getLiteral())) {
                    cursor += literal.getLiteral().length();
                    next = child;
                    break;
                }
                if (child instanceof RequiredArgumentBuilder<?, ?> argument && !rest.isEmpty()) {
                    ArgumentType.Parsed<?> parsed = argument.getType().parse(rest);
                    arguments.put(argument.getName(), parsed.value());
                    cursor += parsed.length();
                    next = child;
                    break;
                }
            }
            if (next == null) throw unknown(input);
            node = next;
        }
        if (node.getCommand() == null) throw unknown(input);
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    @SuppressWarnings("unchecked")
    private static <S> SuggestionProvider<S> suggestions(ArgumentBuilder<S, ?> argument) {
        return ((RequiredArgumentBuilder<S, ?>) argument).getSuggestionsProvider();
    }

    private static CommandSyntaxException unknown(String input) {
        return new CommandSyntaxException("Unknown or incomplete command: " + input);
    }

    /** Completes the last word of the line from the node that the words before it reach. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        ArgumentBuilder<S, ?> node = root;
        int cursor = 0;
        for (boolean moved = true; moved; ) {
            moved = false;
            for (ArgumentBuilder<S, ?> child : node.getArguments()) {
                if (child instanceof LiteralArgumentBuilder<?> literal && input.startsWith(literal.getLiteral() + " ", cursor)) {
                    cursor += literal.getLiteral().length() + 1;
                    node = child;
                    moved = true;
                    break;
                }
            }
        }
        SuggestionsBuilder builder = new SuggestionsBuilder(input, cursor);
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().startsWith(builder.getRemainingLowerCase())) {
                builder.suggest(literal.getLiteral());
            } else if (child instanceof RequiredArgumentBuilder<?, ?> && suggestions(child) != null) {
                // The future returned by the provider is ignored, so its completions count only if
                // it adds them to this builder.
                suggestions(child).getSuggestions(new CommandContext<>(source, new HashMap<>()), builder);
            }
        }
        return builder.buildFuture();
    }
}
