// Stand-in for Minecraft 1.21.1's HolderLookup: Provider is what saved data is read and written with.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
