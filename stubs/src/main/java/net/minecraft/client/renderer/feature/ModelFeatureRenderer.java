// Stand-in for the game's ModelFeatureRenderer: its crumbling overlay, which the stand-in never draws.
package net.minecraft.client.renderer.feature;

public class ModelFeatureRenderer {
    public static final class CrumblingOverlay {}
}
