// Stand-in for Minecraft 1.21.1's Tag: an NBT value with its binary type id.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte TAG_END = 0;
    byte TAG_INT = 3;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;

    byte getId();

    /** Writes the payload, without type or name, in the game's binary NBT format. */
    void write(DataOutput out) throws IOException;
}
