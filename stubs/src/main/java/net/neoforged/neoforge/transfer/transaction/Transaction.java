// Stand-in for NeoForge's Transaction: closed uncommitted it undoes its changes; committed, a nested one hands them to its parent.
package net.neoforged.neoforge.transfer.transaction;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public final class Transaction implements TransactionContext, AutoCloseable {
    /**
     * A single static innermost transaction is shared across all threads, unlike NeoForge, which
     * tracks open transactions per thread.
     */
    @Nullable
    private static Transaction current;
    @Nullable
    private final Transaction parent;
    private final Map<SnapshotJournal<?>, Object> snapshots = new LinkedHashMap<>();
    private boolean closed;

    private Transaction(@Nullable Transaction parent) {
        if (parent != current) throw new IllegalStateException("Only the innermost open transaction may be a parent");
        this.parent = parent;
        current = this;
    }

    public static Transaction openRoot() {
        if (current != null) throw new IllegalStateException("A root transaction is already open");
        return new Transaction(null);
    }

    public static Transaction open(@Nullable TransactionContext parent) { return new Transaction((Transaction) parent); }

    @Nullable
    public static TransactionContext getCurrentOpenedTransaction() { return current; }

    void remember(SnapshotJournal<?> journal) { snapshots.computeIfAbsent(journal, SnapshotJournal::createSnapshot); }

    public void commit() { close(true); }

    @Override
    public void close() {
        if (!closed) close(false);
    }

    @SuppressWarnings("unchecked")
    private void close(boolean commit) {
        if (current != this) throw new IllegalStateException("Only the innermost open transaction may be closed");
        closed = true;
        current = parent;
        if (commit && parent != null) {
            snapshots.forEach(parent.snapshots::putIfAbsent);
        } else if (!commit) {
            List<Map.Entry<SnapshotJournal<?>, Object>> entries = new ArrayList<>(snapshots.entrySet());
            for (int i = entries.size() - 1; i >= 0; i--) {
                ((SnapshotJournal<Object>) entries.get(i).getKey()).revertToSnapshot(entries.get(i).getValue());
            }
        }
    }
}
