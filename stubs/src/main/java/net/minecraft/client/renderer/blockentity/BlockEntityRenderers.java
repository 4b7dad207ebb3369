// Stand-in for the game's BlockEntityRenderers, with a frame's pass over a client level's block entities.
package net.minecraft.client.renderer.blockentity;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;

public final class BlockEntityRenderers {
    private static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?, ?>> PROVIDERS = new HashMap<>();
    private static final Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> RENDERERS = new HashMap<>();

    private BlockEntityRenderers() {}

    public static <T extends BlockEntity, S extends BlockEntityRenderState> void register(
            BlockEntityType<? extends T> type, BlockEntityRendererProvider<T, S> provider) {
        PROVIDERS.put(type, provider);
    }

    /** One frame, with the camera at the origin: submitted positions are world positions. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static SubmitNodeStorage render(ClientLevel level, float partialTick) {
        SubmitNodeStorage storage = new SubmitNodeStorage();
        for (BlockEntity blockEntity : level.getBlockEntities()) {
            BlockEntityRendererProvider provider = PROVIDERS.get(blockEntity.getType());
            if (provider == null) continue;
            // Renderers are made lazily on first use and cached per type here, whereas the game
            // builds them all at resource reload through createEntityRenderers.
            BlockEntityRenderer renderer = RENDERERS.computeIfAbsent(blockEntity.getType(), type -> provider.create(new BlockEntityRendererProvider.Context()));
            BlockEntityRenderState state = renderer.createRenderState();
            renderer.extractRenderState(blockEntity, state, partialTick, Vec3.ZERO, null);
            PoseStack poseStack = new PoseStack();
            BlockPos pos = blockEntity.getBlockPos();
            poseStack.translate(pos.getX(), pos.getY(), pos.getZ());
            renderer.submit(state, poseStack, storage, new CameraRenderState());
        }
        return storage;
    }
}
