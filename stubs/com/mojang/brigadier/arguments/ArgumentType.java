// Stand-in for brigadier's ArgumentType: reads an argument's value from the rest of a typed line.
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {

    /** The value read from the start of rest, and how many characters it took. */
    Parsed<T> parse(String rest);

    record Parsed<T>(T value, int length) {
    }
}
