// Stand-in for NeoForge's TransactionContext: an open transaction, as handlers see it.
package net.neoforged.neoforge.transfer.transaction;

public interface TransactionContext {}
