/*
 * Builds a small layered world, places two construction torches and uses each one in turn, then
 * places a quarry with a creative energy block on its west side and a chest on its top. It ticks
 * the level until the quarry reaches MINING and then DONE, and each of the two loops is capped by
 * the running tick total. Along the way it prints the quarry's mining area, the tick counts, every
 * overlay message the player received, and each non-empty chest slot as read through the chest's
 * item capability from below.
 */
package com.valmerio.example;

import com.valmerio.block.ValmeRioBlocks;
import com.valmerio.blockentity.QuarryBlockEntity;
import com.valmerio.blockentity.QuarryBlockEntity.QuarryState;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;

/**
 * The start: the host's part. Loads the mod through the game's stand-in, makes a small world and
 * plays the player actions that set a quarry going, printing what happens.
 */
public final class Start {
    private Start() {
    }

    public static void main(String[] args) {
        // Loading runs before anything else because the blocks read below through get() are only
        // available once the mod has been loaded.
        ModLoader.load(Dist.CLIENT);

        // Bedrock at the bottom (y 0), stone up to y 3 with an ore in it, dirt at y 4, a little water.
        ServerLevel level = new ServerLevel(0);
        // Covers x from -2 to 6 and z from -3 to 6. That takes in both torches at x/z 0 and 4, the
        // quarry at z -1 and the energy block just west of it at x 1.
        for (int x = -2; x <= 6; x++) {
            for (int z = -3; z <= 6; z++) {
                level.setBlock(new BlockPos(x, 0, z), Blocks.BEDROCK.defaultBlockState(), Block.UPDATE_ALL);
                for (int y = 1; y <= 3; y++) level.setBlock(new BlockPos(x, y, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
                level.setBlock(new BlockPos(x, 4, z), Blocks.DIRT.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        // The ore lies between the two torches in both x and z, below the dirt layer.
        level.setBlock(new BlockPos(2, 2, 2), Blocks.DIAMOND_ORE.defaultBlockState(), Block.UPDATE_ALL);
        // Replaces one dirt block in the top layer with water, also between the torches.
        level.setBlock(new BlockPos(1, 4, 3), Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);

        ServerPlayer player = new ServerPlayer(level);
        BlockPos torchA = new BlockPos(0, 5, 0);
        BlockPos torchB = new BlockPos(4, 5, 4);
        BlockPos quarryPos = new BlockPos(2, 5, -1);
        // The chest sits on the quarry's top face, the only side where the quarry offers an item
        // handler (see LoadingTest).
        BlockPos chestPos = quarryPos.above();
        player.placeBlock(torchA, ValmeRioBlocks.CONSTRUCTION_TORCH.get(), Direction.NORTH);
        player.placeBlock(torchB, ValmeRioBlocks.CONSTRUCTION_TORCH.get(), Direction.NORTH);
        player.useItemOn(torchA);
        player.useItemOn(torchB);
        player.placeBlock(quarryPos, ValmeRioBlocks.QUARRY.get(), Direction.NORTH);
        // Directly adjacent to the quarry, so the creative block's per-tick feeding of its
        // neighbours reaches it.
        player.placeBlock(quarryPos.relative(Direction.WEST), ValmeRioBlocks.CREATIVE_ENERGY.get(), Direction.NORTH);
        player.placeBlock(chestPos, Blocks.CHEST, Direction.NORTH);

        // The cast relies on the quarry placement having created a QuarryBlockEntity at that
        // position.
        QuarryBlockEntity quarry = (QuarryBlockEntity) level.getBlockEntity(quarryPos);
        System.out.println("Mining area: " + quarry.getAreaMin() + " to " + quarry.getAreaMax());
        int ticks = 0;
        // The cap of 1000 ends the loop even if MINING is never reached. ticks is not reset, so
        // the 20_000 cap below applies to the total of both loops.
        while (quarry.getState() != QuarryState.MINING && ticks < 1000) {
            level.tick();
            ticks++;
        }
        System.out.println("Mining after " + ticks + " ticks");
        // The quarry is used once when mining starts and once after the second loop. Any overlay
        // messages from these and the earlier uses are printed below.
        player.useItemOn(quarryPos);
        while (quarry.getState() != QuarryState.DONE && ticks < 20_000) {
            level.tick();
            ticks++;
        }
        player.useItemOn(quarryPos);

        player.getOverlayMessages().forEach(message -> System.out.println("Message: " + message.getString()));
        System.out.println("Quarry state after " + ticks + " ticks: " + quarry.getState());
        // The handler is requested from the DOWN side, and slots holding zero items are skipped.
        ResourceHandler<ItemResource> chest = level.getCapability(Capabilities.Item.BLOCK, chestPos, Direction.DOWN);
        for (int slot = 0; slot < chest.size(); slot++) {
            if (chest.getAmountAsLong(slot) > 0) {
                System.out.println("Chest: " + chest.getAmountAsLong(slot) + " " + chest.getResource(slot).getItem());
            }
        }
    }
}
