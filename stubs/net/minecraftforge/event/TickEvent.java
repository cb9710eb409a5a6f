// Stand-in for Forge 1.20.1's TickEvent: LevelTickEvent is posted at the START and the END of a
// level's tick.
package net.minecraftforge.event;

import net.minecraft.world.level.Level;

public abstract class TickEvent {
    public enum Phase { START, END }

    public final Phase phase;

    protected TickEvent(Phase phase) {
        this.phase = phase;
    }

    public static class LevelTickEvent extends TickEvent {
        public final Level level;

        public LevelTickEvent(Phase phase, Level level) {
            super(phase);
            this.level = level;
        }
    }
}
