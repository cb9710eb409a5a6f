// Stand-in for brigadier's Suggestions: the completions offered for a partly typed line.
package com.mojang.brigadier.suggestion;

import java.util.List;

public record Suggestions(List<String> getList) {
}
