// Stand-in for Minecraft 1.21.1's SharedConstants: the running game's data version, 3955.
package net.minecraft;

public final class SharedConstants {

    public static WorldVersion getCurrentVersion() {
        return new WorldVersion(new DataVersion(3955));
    }

    public record WorldVersion(DataVersion getDataVersion) {
    }

    public record DataVersion(int getVersion) {
    }
}
