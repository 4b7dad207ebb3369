// Stand-in for NeoForge's Resource: what a handler holds, such as an item.
package net.neoforged.neoforge.transfer.resource;

public interface Resource {
    boolean isEmpty();
}
