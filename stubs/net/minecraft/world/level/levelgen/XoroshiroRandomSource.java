// Stand-in for Minecraft 1.21.1's XoroshiroRandomSource: the seed that a template placement is given.
package net.minecraft.world.level.levelgen;

public record XoroshiroRandomSource(long seed) {
}
