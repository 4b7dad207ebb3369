// Stand-in for NeoForge's InfiniteEnergyHandler: gives and takes any amount.
package net.neoforged.neoforge.transfer.energy;

import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public final class InfiniteEnergyHandler implements EnergyHandler {
    public static final InfiniteEnergyHandler INSTANCE = new InfiniteEnergyHandler();

    private InfiniteEnergyHandler() {}

    @Override public long getAmountAsLong() { return Long.MAX_VALUE; }
    @Override public long getCapacityAsLong() { return Long.MAX_VALUE; }
    @Override public int insert(int amount, TransactionContext transaction) { return amount; }
    @Override public int extract(int amount, TransactionContext transaction) { return amount; }
}
