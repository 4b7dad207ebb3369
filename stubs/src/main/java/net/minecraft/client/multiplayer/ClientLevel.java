// Stand-in for the game's ClientLevel: the client's copy of a level, which ticks its own block entities and the sounds.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    /** Joining a new level stops what the last one was playing. */
    public ClientLevel(int minY) {
        super(minY);
        Minecraft.getInstance().getSoundManager().stop();
    }

    @Override
    public boolean isClientSide() { return true; }

    /** The client runs no scheduled block ticks. */
    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {}

    /** The client has nobody to tell. */
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}

    public void tick() {
        tickBlockEntities();
        Minecraft.getInstance().getSoundManager().tick();
    }
}
