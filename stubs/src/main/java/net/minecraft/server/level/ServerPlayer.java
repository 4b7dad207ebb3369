// Stand-in for the game's ServerPlayer: keeps its overlay messages, right-clicks and places blocks as the game does.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player {
    private final List<Component> overlayMessages = new ArrayList<>();

    public ServerPlayer(ServerLevel level) { super(level); }

    public void sendOverlayMessage(Component message) { overlayMessages.add(message); }
    public List<Component> getOverlayMessages() { return overlayMessages; }

    /** Right-clicks a block with the main-hand stack: the block's useItemOn, then useWithoutItem when it says so. */
    public InteractionResult useItemOn(BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        InteractionResult result = state.useItemOn(getItemInHand(InteractionHand.MAIN_HAND), level, this, InteractionHand.MAIN_HAND, hit);
        return result == InteractionResult.TRY_WITH_EMPTY_HAND ? state.useWithoutItem(level, this, hit) : result;
    }

    /** Places a block while looking toward a direction: the block's state for placement, then setBlock. */
    public void placeBlock(BlockPos pos, Block block, Direction looking) {
        BlockState state = block.getStateForPlacement(new BlockPlaceContext(looking));
        if (state != null) level.setBlock(pos, state, Block.UPDATE_ALL);
    }
}
