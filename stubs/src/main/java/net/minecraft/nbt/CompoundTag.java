// Stand-in for the game's CompoundTag: named values, written and read back with defaults.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Unlike the game's, itself the ValueInput and ValueOutput.
 */
public class CompoundTag implements ValueInput, ValueOutput {
    private final Map<String, Object> values = new LinkedHashMap<>();

    @Override public void putInt(String key, int value) { values.put(key, value); }
    @Override public void putBoolean(String key, boolean value) { values.put(key, value); }
    @Override public void putDouble(String key, double value) { values.put(key, value); }

    @Override
    public Optional<Integer> getInt(String key) {
        // Only an Integer counts; the game's converts any numeric tag.
        return values.get(key) instanceof Integer value ? Optional.of(value) : Optional.empty();
    }

    @Override public int getIntOr(String key, int fallback) { return getInt(key).orElse(fallback); }
    @Override public boolean getBooleanOr(String key, boolean fallback) { return values.get(key) instanceof Boolean b ? b : fallback; }
    @Override public double getDoubleOr(String key, double fallback) { return values.get(key) instanceof Double d ? d : fallback; }

    @Override
    public String toString() { return values.toString(); }
}
