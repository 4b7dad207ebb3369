// Stand-in for the game's SoundType: the mod only names them.
package net.minecraft.world.level.block;

public final class SoundType {
    public static final SoundType STONE = new SoundType();
    public static final SoundType METAL = new SoundType();
    public static final SoundType WOOD = new SoundType();
}
