// Stand-in for the game's MapColor: the mod only names them.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor STONE = new MapColor();
    public static final MapColor METAL = new MapColor();
    public static final MapColor WOOD = new MapColor();
    public static final MapColor COLOR_PURPLE = new MapColor();
}
