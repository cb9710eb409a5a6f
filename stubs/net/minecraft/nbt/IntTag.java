// Stand-in for Minecraft 1.21.1's IntTag: an NBT int.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record IntTag(int getAsInt) implements Tag {

    /**
     * Makes a new tag each time, where the game caches small values.
     */
    public static IntTag valueOf(int value) {
        return new IntTag(value);
    }

    @Override
    public byte getId() { return TAG_INT; }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(getAsInt);
    }
}
