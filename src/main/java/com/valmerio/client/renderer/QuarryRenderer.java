/*
 * Client renderer for the quarry, in two steps. extractRenderState snapshots the quarry's state,
 * an interpolated arm position and the current frame position into a State, and submit draws only
 * from that snapshot. While MINING it submits one quarry-frame block model centred on the arm.
 * While CLEARING_AREA or BUILDING_FRAME with a known frame position it outlines that block as a
 * wire cube, and in every other case it draws nothing. The static rectangle and line helpers emit
 * line vertices with normals and are shared with the torch renderer.
 */
package com.valmerio.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.valmerio.block.ValmeRioBlocks;
import com.valmerio.blockentity.QuarryBlockEntity;
import com.valmerio.blockentity.QuarryBlockEntity.QuarryState;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Draws what the quarry is working on, away from its own block: the mining head at the arm while
 * it mines, and an outline around the block being cleared or placed while it prepares the area.
 */
public class QuarryRenderer implements BlockEntityRenderer<QuarryBlockEntity, QuarryRenderer.State> {
    private static final int MARKER_COLOR = 0xFFFFC000;
    /**
     * Set on every vertex that line emits.
     */
    private static final float LINE_WIDTH = 2.0f;

    public QuarryRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(QuarryBlockEntity quarry, State state, float partialTick, Vec3 cameraPos,
                                   @Nullable ModelFeatureRenderer.CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(quarry, state, partialTick, cameraPos, breakProgress);
        state.quarryState = quarry.getState();
        // Between the arm's last two client ticks, by the partial tick.
        state.armX = quarry.getPrevArmX() + (quarry.getArmX() - quarry.getPrevArmX()) * partialTick;
        state.armY = quarry.getPrevArmY() + (quarry.getArmY() - quarry.getPrevArmY()) * partialTick;
        state.armZ = quarry.getPrevArmZ() + (quarry.getArmZ() - quarry.getPrevArmZ()) * partialTick;
        // May be null; submit checks for that before drawing the marker.
        state.framePos = quarry.getCurrentFramePos();
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState cameraState) {
        // The pose stack is already at the quarry's block, so every world position is made
        // relative by subtracting this origin.
        BlockPos origin = state.blockPos;
        if (state.quarryState == QuarryState.MINING) {
            // The arm is the head's centre; the model is drawn from its corner.
            poseStack.pushPose();
            // Example: an arm at (12.5, 7.5, 3.5) with the quarry at (10, 9, 0) translates by (2,
            // -2, 3). That puts the model's corner at world (12, 7, 3), so its centre lands on the
            // arm.
            poseStack.translate(state.armX - origin.getX() - 0.5, state.armY - origin.getY() - 0.5, state.armZ - origin.getZ() - 0.5);
            collector.submitBlock(poseStack, ValmeRioBlocks.QUARRY_FRAME.get().defaultBlockState(),
                    state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
            // The pop keeps the translation from carrying over to anything submitted afterwards on
            // this stack.
            poseStack.popPose();
        } else if ((state.quarryState == QuarryState.CLEARING_AREA || state.quarryState == QuarryState.BUILDING_FRAME)
                && state.framePos != null) {
            // The outline covers the unit cube at this offset: squares at y and y + 1 plus four
            // vertical edges. That is 12 lines or 24 vertices, the count the client test checks.
            float x = state.framePos.getX() - origin.getX();
            float y = state.framePos.getY() - origin.getY();
            float z = state.framePos.getZ() - origin.getZ();
            collector.submitCustomGeometry(poseStack, RenderTypes.lines(), (pose, lines) -> {
                rectangle(pose, lines, x, y, z, x + 1, z + 1, MARKER_COLOR);
                rectangle(pose, lines, x, y + 1, z, x + 1, z + 1, MARKER_COLOR);
                line(pose, lines, x, y, z, x, y + 1, z, MARKER_COLOR);
                line(pose, lines, x + 1, y, z, x + 1, y + 1, z, MARKER_COLOR);
                line(pose, lines, x, y, z + 1, x, y + 1, z + 1, MARKER_COLOR);
                line(pose, lines, x + 1, y, z + 1, x + 1, y + 1, z + 1, MARKER_COLOR);
            });
        }
    }

    @Override
    public boolean shouldRenderOffScreen() {
        // The head and the marker can be far from the quarry block, so drawing must go on when
        // that block is off screen.
        return true;
    }

    /**
     * The outline of a flat rectangle at height y, from (x1, z1) to (x2, z2).
     */
    static void rectangle(PoseStack.Pose pose, VertexConsumer lines, float x1, float y, float z1, float x2, float z2, int color) {
        // Walks the corners (x1,z1), (x2,z1), (x2,z2), (x1,z2) and back, giving four lines and 8
        // vertices.
        line(pose, lines, x1, y, z1, x2, y, z1, color);
        line(pose, lines, x2, y, z1, x2, y, z2, color);
        line(pose, lines, x2, y, z2, x1, y, z2, color);
        line(pose, lines, x1, y, z2, x1, y, z1, color);
    }

    static void line(PoseStack.Pose pose, VertexConsumer lines, float x1, float y1, float z1,
                     float x2, float y2, float z2, int color) {
        // The normal is the segment's direction divided by its length, so the two ends must
        // differ. Example: (0,0,0) to (3,0,4) has length 5 and normal (0.6, 0, 0.8).
        float length = (float) Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1) + (z2 - z1) * (z2 - z1));
        float nx = (x2 - x1) / length, ny = (y2 - y1) / length, nz = (z2 - z1) / length;
        lines.addVertex(pose, x1, y1, z1).setColor(color).setNormal(pose, nx, ny, nz).setLineWidth(LINE_WIDTH);
        lines.addVertex(pose, x2, y2, z2).setColor(color).setNormal(pose, nx, ny, nz).setLineWidth(LINE_WIDTH);
    }

    public static class State extends BlockEntityRenderState {
        /**
         * Filled by extractRenderState and read by submit; package-private so only this renderer's
         * code touches it.
         */
        QuarryState quarryState;
        double armX, armY, armZ;
        @Nullable
        BlockPos framePos;
    }
}
