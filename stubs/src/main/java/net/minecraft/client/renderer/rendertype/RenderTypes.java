// Stand-in for the game's RenderTypes: the one for lines.
package net.minecraft.client.renderer.rendertype;

public final class RenderTypes {
    private static final RenderType LINES = new RenderType("lines");

    private RenderTypes() {}

    public static RenderType lines() { return LINES; }
}
