// Stand-in for NeoForge's SnapshotJournal: state that a transaction closed uncommitted puts back.
package net.neoforged.neoforge.transfer.transaction;

public abstract class SnapshotJournal<T> {
    protected abstract T createSnapshot();
    protected abstract void revertToSnapshot(T snapshot);

    /** Call before changing the state: the transaction remembers it as it was. */
    public void updateSnapshots(TransactionContext transaction) { ((Transaction) transaction).remember(this); }
}
