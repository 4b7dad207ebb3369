// Stand-in for the game's Level: block states in a map, block entities, capabilities, and what was played or spawned.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.BlockCapability;

public abstract class Level implements BlockGetter {
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final List<SoundEvent> playedSounds = new ArrayList<>();
    private final List<Integer> levelEvents = new ArrayList<>();
    private final int minY;

    protected Level(int minY) { this.minY = minY; }

    public abstract boolean isClientSide();
    public abstract void scheduleTick(BlockPos pos, Block block, int delay);
    public abstract void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags);

    public int getMinY() { return minY; }
    public RegistryAccess registryAccess() { return RegistryAccess.INSTANCE; }
    public Collection<BlockEntity> getBlockEntities() { return List.copyOf(blockEntities.values()); }
    public List<Entity> getEntities() { return entities; }
    public List<SoundEvent> getPlayedSounds() { return playedSounds; }
    public List<Integer> getLevelEvents() { return levelEvents; }

    @Override
    public BlockState getBlockState(BlockPos pos) { return states.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }

    /** As in the game, a block that has an entity gets a new one when none is there yet. */
    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        BlockEntity blockEntity = blockEntities.get(pos);
        if (blockEntity == null && getBlockState(pos).getBlock() instanceof BaseEntityBlock block) {
            blockEntity = block.newBlockEntity(pos, getBlockState(pos));
            if (blockEntity != null) setBlockEntity(blockEntity);
        }
        return blockEntity;
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        blockEntities.put(blockEntity.getBlockPos(), blockEntity);
    }

    /**
     * In the game's order: the old block entity's preRemoveSideEffects, that entity dropped, the old
     * state's affectNeighborsAfterRemoval, the new state's onPlace; then the clients are told.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // No height check here: a position outside the build height is set like any other, where
        // the game returns false.
        BlockState oldState = getBlockState(pos);
        if (oldState.equals(state)) return false;
        if (state.isAir()) states.remove(pos);
        else states.put(pos, state);
        BlockEntity oldBlockEntity = blockEntities.get(pos);
        boolean blockChanged = !oldState.is(state.getBlock());
        if (blockChanged && oldBlockEntity != null) {
            if (!isClientSide()) oldBlockEntity.preRemoveSideEffects(pos, oldState);
            blockEntities.remove(pos);
            oldBlockEntity.setRemoved();
        }
        if (blockChanged && this instanceof ServerLevel serverLevel) oldState.affectNeighborsAfterRemoval(serverLevel, pos, false);
        if (!isClientSide()) state.onPlace(this, pos, oldState, false);
        getBlockEntity(pos);
        if ((flags & Block.UPDATE_CLIENTS) != 0) sendBlockUpdated(pos, oldState, state, flags);
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        // Always air with flags 3 here and movedByPiston ignored; the game places the block of the
        // fluid left there and adds its moved-by-piston flag.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    @Nullable
    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        return capability.getCapability(this, pos, getBlockState(pos), getBlockEntity(pos), context);
    }

    /** Copies the block states as a chunk loads, running no hook, and sends them to the clients. */
    protected void copyStatesTo(Level other) {
        other.states.putAll(states);
        states.forEach((pos, state) -> other.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS));
    }

    public boolean addFreshEntity(Entity entity) { return entities.add(entity); }

    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Only the sound is recorded; player, position, source, volume and pitch are ignored,
        // where the game sends it to players nearby.
        playedSounds.add(sound);
    }

    public void levelEvent(@Nullable Player player, int type, BlockPos pos, int data) { levelEvents.add(type); }

    /** Runs each block entity's ticker, as its block hands it out for this side. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void tickBlockEntities() {
        for (BlockEntity blockEntity : getBlockEntities()) {
            BlockState state = getBlockState(blockEntity.getBlockPos());
            if (!blockEntity.isRemoved() && state.getBlock() instanceof BaseEntityBlock block) {
                BlockEntityTicker ticker = block.getTicker(this, state, blockEntity.getType());
                if (ticker != null) ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
            }
        }
    }
}
