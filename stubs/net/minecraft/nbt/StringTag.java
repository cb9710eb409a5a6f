// Stand-in for Minecraft 1.21.1's StringTag: an NBT string.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record StringTag(String getAsString) implements Tag {

    /**
     * Null is accepted here; the game's StringTag rejects it.
     */
    public static StringTag valueOf(String value) {
        return new StringTag(value);
    }

    @Override
    public byte getId() { return TAG_STRING; }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeUTF(getAsString);
    }
}
