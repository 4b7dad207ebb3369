/*
 * Block entity that acts as an energy source and, on each server tick, offers a fixed per-tick
 * amount of energy to every neighbouring block that exposes an energy handler on the touching
 * face. The amount comes from a fixed preset table, and cyclePreset steps through that table. Only
 * the table index is saved; loading rebuilds the amount from it. The block's own exposed handler
 * is the shared infinite handler instance, so it never runs dry.
 */
package com.valmerio.blockentity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.energy.InfiniteEnergyHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;

public class CreativeEnergyBlockEntity extends BlockEntity {

    /**
     * Ascending rates in FE per tick; presetIndex selects one, so fePerTick must always equal
     * PRESETS[presetIndex].
     */
    private static final int[] PRESETS = {100, 500, 1000, 5000, 10000, 50000};

    private final InfiniteEnergyHandler energyStorage = InfiniteEnergyHandler.INSTANCE;
    private int presetIndex = 2; // Default 1000 FE/t
    private int fePerTick = PRESETS[presetIndex];

    public CreativeEnergyBlockEntity(BlockPos pos, BlockState state) {
        super(ValmeRioBlockEntities.CREATIVE_ENERGY.get(), pos, state);
    }

    public EnergyHandler getEnergyStorage() {
        return energyStorage;
    }

    public int getFePerTick() {
        return fePerTick;
    }

    public void cyclePreset() {
        // Wraps round at the end of the table, e.g. index 5 (50000) steps to index 0 (100).
        presetIndex = (presetIndex + 1) % PRESETS.length;
        fePerTick = PRESETS[presetIndex];
        // Marks the block entity dirty so the new index is written by saveAdditional.
        setChanged();
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, CreativeEnergyBlockEntity be) {
        be.pushEnergy();
    }

    private void pushEnergy() {
        if (level == null || fePerTick <= 0) return;

        for (Direction dir : Direction.values()) {
            // The neighbour is asked for its handler on the face that touches this block, which is
            // the opposite of the direction used to reach it.
            EnergyHandler target = level.getCapability(
                    Capabilities.Energy.BLOCK,
                    worldPosition.relative(dir),
                    dir.getOpposite()
            );
            if (target != null) {
                // Each neighbour gets its own root transaction and is offered the full fePerTick;
                // none of it is drawn from this block's own handler. The transaction is committed
                // only when something was accepted, and closing without a commit discards it.
                try (Transaction tx = Transaction.openRoot()) {
                    int inserted = target.insert(fePerTick, tx);
                    if (inserted > 0) {
                        tx.commit();
                    }
                }
            }
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("PresetIndex", presetIndex);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // When the key is absent, index 2 is used, which gives 1000 FE/t.
        presetIndex = input.getIntOr("PresetIndex", 2);
        if (presetIndex >= 0 && presetIndex < PRESETS.length) {
            fePerTick = PRESETS[presetIndex];
        } else {
            // A stored index outside the table, e.g. -1 or 6, resets to index 2 rather than
            // failing on the array lookup.
            presetIndex = 2;
            fePerTick = PRESETS[presetIndex];
        }
    }
}
