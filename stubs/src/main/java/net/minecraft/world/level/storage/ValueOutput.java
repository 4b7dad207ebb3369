// Stand-in for the game's ValueOutput: what a block entity saves.
package net.minecraft.world.level.storage;

public interface ValueOutput {
    void putInt(String key, int value);
    void putBoolean(String key, boolean value);
    void putDouble(String key, double value);
}
