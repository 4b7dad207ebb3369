// Stand-in for the game's ServerLevel: ticks scheduled block ticks and block entities, and mirrors itself to a client level.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    private final ClientLevel clientLevel;
    private final List<ScheduledTick> scheduledTicks = new ArrayList<>();
    private final RandomSource random = RandomSource.create();
    private long gameTime;

    public ServerLevel(int minY) {
        super(minY);
        clientLevel = new ClientLevel(minY);
    }

    @Override
    public boolean isClientSide() { return false; }

    /** The client's copy of this level, kept up to date as the network would. */
    public ClientLevel getClientLevel() { return clientLevel; }

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        scheduledTicks.add(new ScheduledTick(pos, block, gameTime + delay));
    }

    /** One game tick: due block ticks, then block entities, then the client's tick. */
    public void tick() {
        gameTime++;
        List<ScheduledTick> due = scheduledTicks.stream().filter(t -> t.time() <= gameTime).toList();
        scheduledTicks.removeAll(due);
        for (ScheduledTick scheduled : due) {
            BlockState state = getBlockState(scheduled.pos());
            if (state.is(scheduled.block())) state.tick(this, scheduled.pos(), random);
        }
        tickBlockEntities();
        clientLevel.tick();
    }

    /** Sends the block, and its entity's update packet, to the client level. */
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        clientLevel.setBlock(pos, newState, 0);
        BlockEntity blockEntity = getBlockEntity(pos);
        if (blockEntity != null && blockEntity.getUpdatePacket() instanceof ClientboundBlockEntityDataPacket packet) {
            BlockEntity clientBlockEntity = clientLevel.getBlockEntity(pos);
            if (clientBlockEntity != null) clientBlockEntity.loadCustomOnly(packet.getTag());
        }
    }

    /** A world reload: the same blocks in a new level, each block entity saved and loaded again. */
    public ServerLevel reload() {
        ServerLevel reloaded = new ServerLevel(getMinY());
        for (BlockEntity blockEntity : getBlockEntities()) {
            BlockEntity loaded = blockEntity.getType().create(blockEntity.getBlockPos(), blockEntity.getBlockState());
            loaded.loadCustomOnly(blockEntity.saveCustomOnly(registryAccess()));
            reloaded.setBlockEntity(loaded);
        }
        copyStatesTo(reloaded);
        return reloaded;
    }

    private record ScheduledTick(BlockPos pos, Block block, long time) {}
}
