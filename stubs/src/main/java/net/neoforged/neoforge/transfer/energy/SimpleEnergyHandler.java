// Stand-in for NeoForge's SimpleEnergyHandler: stored energy with a capacity and insert and extract limits.
package net.neoforged.neoforge.transfer.energy;

import net.neoforged.neoforge.transfer.TransferPreconditions;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public class SimpleEnergyHandler extends SnapshotJournal<Integer> implements EnergyHandler {
    protected final int capacity, maxInsert, maxExtract;
    protected int energy;

    public SimpleEnergyHandler(int capacity, int maxInsert, int maxExtract) {
        this.capacity = capacity;
        this.maxInsert = maxInsert;
        this.maxExtract = maxExtract;
    }

    public void set(int amount) { energy = amount; }
    @Override public long getAmountAsLong() { return energy; }
    @Override public long getCapacityAsLong() { return capacity; }

    @Override
    public int insert(int amount, TransactionContext transaction) {
        TransferPreconditions.checkNonNegative(amount);
        int inserted = Math.min(amount, Math.min(maxInsert, capacity - energy));
        if (inserted > 0) {
            updateSnapshots(transaction);
            energy += inserted;
        }
        return inserted;
    }

    @Override
    public int extract(int amount, TransactionContext transaction) {
        TransferPreconditions.checkNonNegative(amount);
        int extracted = Math.min(amount, Math.min(maxExtract, energy));
        if (extracted > 0) {
            updateSnapshots(transaction);
            energy -= extracted;
        }
        return extracted;
    }

    @Override protected Integer createSnapshot() { return energy; }
    @Override protected void revertToSnapshot(Integer snapshot) { energy = snapshot; }
}
