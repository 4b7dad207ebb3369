// Stand-in for the game's ValueInput: what a block entity loads.
package net.minecraft.world.level.storage;

import java.util.Optional;

public interface ValueInput {
    Optional<Integer> getInt(String key);
    int getIntOr(String key, int fallback);
    boolean getBooleanOr(String key, boolean fallback);
    double getDoubleOr(String key, double fallback);
}
