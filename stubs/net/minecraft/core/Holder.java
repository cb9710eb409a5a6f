// Stand-in for Minecraft 1.21.1's Holder: a registry value with the tags that it is in.
package net.minecraft.core;

import java.util.Set;

import net.minecraft.tags.TagKey;

public record Holder<T>(T value, Set<TagKey<T>> tags) {

    public boolean is(TagKey<T> tag) {
        return tags.contains(tag);
    }
}
