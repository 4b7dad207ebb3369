// Stand-in for the game's Enchantment: its effects live in the stand-in's drop rules (Blocks).
package net.minecraft.world.item.enchantment;

public final class Enchantment {}
