// Stand-in for the game's RenderType: a name.
package net.minecraft.client.renderer.rendertype;

public record RenderType(String name) {}
