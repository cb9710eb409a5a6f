// Stand-in for Minecraft 1.21.1's NbtAccounter: the read budget, here always unlimited.
package net.minecraft.nbt;

public class NbtAccounter {

    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter();
    }
}
