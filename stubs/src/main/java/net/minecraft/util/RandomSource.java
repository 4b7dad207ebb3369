// Stand-in for the game's RandomSource: nothing here draws from it.
package net.minecraft.util;

public interface RandomSource {
    static RandomSource create() { return new RandomSource() {}; }
}
