// Stand-in for NeoForge's TicketController: keeps the chunks each owner forces, per level.
package net.neoforged.neoforge.common.world.chunk;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

public final class TicketController {
    private final Identifier id;
    private final Map<ServerLevel, Map<BlockPos, Set<ChunkPos>>> forced = new HashMap<>();
    boolean registered;

    public TicketController(Identifier id) { this.id = id; }

    public boolean forceChunk(ServerLevel level, BlockPos owner, int chunkX, int chunkZ, boolean add, boolean ticking) {
        if (!registered) throw new IllegalStateException("Ticket controller " + id + " is not registered");
        Set<ChunkPos> chunks = forced.computeIfAbsent(level, l -> new HashMap<>()).computeIfAbsent(owner, o -> new HashSet<>());
        // Only records the chunk; nothing is loaded or ticked here, and ticking is ignored.
        return add ? chunks.add(new ChunkPos(chunkX, chunkZ)) : chunks.remove(new ChunkPos(chunkX, chunkZ));
    }

    /** The chunks that owner forces in level. */
    public Set<ChunkPos> getForcedChunks(ServerLevel level, BlockPos owner) {
        return Set.copyOf(forced.getOrDefault(level, Map.of()).getOrDefault(owner, Set.of()));
    }
}
