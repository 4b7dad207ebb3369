/*
 * Client renderer for construction torches. extractRenderState copies the paired position out of
 * the block entity into a State, and submit draws from that State alone. A pair becomes a line
 * rectangle through both torch centres, drawn with QuarryRenderer.rectangle. An unpaired torch
 * draws nothing.
 */
package com.valmerio.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.valmerio.blockentity.ConstructionTorchBlockEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Draws the frame a torch pair marks: the outline of the rectangle between the two torches, at
 * their Y. Only the torch with the lower packed position draws it, so each pair is drawn once.
 */
public class ConstructionTorchRenderer implements BlockEntityRenderer<ConstructionTorchBlockEntity, ConstructionTorchRenderer.State> {
    private static final int FRAME_COLOR = 0xFF40C0FF;

    public ConstructionTorchRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(ConstructionTorchBlockEntity torch, State state, float partialTick, Vec3 cameraPos,
                                   @Nullable ModelFeatureRenderer.CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(torch, state, partialTick, cameraPos, breakProgress);
        state.pairedPos = torch.getPairedPos();
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState cameraState) {
        BlockPos paired = state.pairedPos;
        // Only the torch with the lower packed position draws the frame; its partner returns here.
        // With this check the ClientTest sees 8 line vertices for a pair rather than 16.
        if (paired == null || paired.asLong() < state.blockPos.asLong()) return;
        // Through the centres of both torches.
        float x2 = paired.getX() - state.blockPos.getX() + 0.5f;
        float z2 = paired.getZ() - state.blockPos.getZ() + 0.5f;
        collector.submitCustomGeometry(poseStack, RenderTypes.lines(),
                (pose, lines) -> QuarryRenderer.rectangle(pose, lines, 0.5f, 0.5f, 0.5f, x2, z2, FRAME_COLOR));
    }

    @Override
    public boolean shouldRenderOffScreen() {
        // The frame reaches well past the torch's own block, so it has to keep drawing when that
        // block is off screen.
        return true;
    }

    public static class State extends BlockEntityRenderState {
        @Nullable
        BlockPos pairedPos;
    }
}
