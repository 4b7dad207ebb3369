/*
 * Builds the mod's config spec once, in a static initializer that runs when the class is first
 * loaded. Every value is nested under a "quarry" section, and each field is a handle whose get()
 * returns the loaded or default value. The quarry block reads these handles, as does the torch
 * block, which reads the pairing distance.
 */
package com.valmerio;

import java.util.Arrays;
import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class ValmeRioConfig {
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.DoubleValue QUARRY_SPEED_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue QUARRY_ENERGY_MULTIPLIER;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> QUARRY_BLACKLIST;
    public static final ModConfigSpec.IntValue QUARRY_MAX_FE_PER_TICK;
    public static final ModConfigSpec.DoubleValue QUARRY_MAX_ENERGY_SPEED_MULT;
    public static final ModConfigSpec.BooleanValue QUARRY_ENCHANTMENTS_ENABLED;
    public static final ModConfigSpec.BooleanValue QUARRY_FLUID_VOIDING_ENABLED;
    public static final ModConfigSpec.IntValue QUARRY_MAX_TORCH_DISTANCE;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        // push opens the "quarry" section and pop closes it at the end, so every key defined
        // between them is stored under that section.
        builder.comment("Quarry settings").push("quarry");

        QUARRY_SPEED_MULTIPLIER = builder
                .comment("Speed multiplier for the quarry. Higher values = faster mining. (0.1 – 10.0, default 1.0)")
                .defineInRange("speedMultiplier", 1.0, 0.1, 10.0);

        QUARRY_ENERGY_MULTIPLIER = builder
                .comment("Energy usage multiplier for the quarry. Higher values = more FE consumed. (0.1 – 10.0, default 1.0)")
                .defineInRange("energyMultiplier", 1.0, 0.1, 10.0);

        QUARRY_BLACKLIST = builder
                .comment("List of block resource locations the quarry cannot break (e.g. \"minecraft:bedrock\").")
                .defineListAllowEmpty("blacklist", Arrays.asList("minecraft:bedrock"), entry -> entry instanceof String s && !s.isBlank());

        QUARRY_MAX_FE_PER_TICK = builder
                .comment("Maximum FE/tick the quarry can consume for high-speed mode. Uses a logarithmic curve — below 120 FE/tick is baseline speed; above that energy buys speed up to maxEnergySpeedMultiplier. Default 100,000. Range: 100 – 10,000,000.")
                .defineInRange("maxEnergyPerTick", 100_000, 100, 10_000_000);

        QUARRY_MAX_ENERGY_SPEED_MULT = builder
                .comment("Maximum speed multiplier achievable at maxEnergyPerTick. E.g. 10.0 = 10x faster. The curve is logarithmic — the last 2x of speed costs exponentially more energy than the first 2x. Default 10.0. Range: 1.0 – 100.0.")
                .defineInRange("maxEnergySpeedMultiplier", 10.0, 1.0, 100.0);

        QUARRY_ENCHANTMENTS_ENABLED = builder
                .comment("If true, right-clicking the quarry with an enchanted book applies Fortune or Silk Touch to all mined drops. Only one enchantment active at a time; later book overrides earlier.")
                .define("enchantmentsEnabled", true);

        QUARRY_FLUID_VOIDING_ENABLED = builder
                .comment("If true, right-clicking the quarry with an empty bucket consumes the bucket and installs fluid voiding. Upgraded quarries delete fluid blocks encountered while mining.")
                .define("fluidVoidingEnabled", true);

        QUARRY_MAX_TORCH_DISTANCE = builder
                .comment("Maximum distance allowed between paired construction torches in blocks. Default 64. Increase this to allow larger quarry footprints.")
                .defineInRange("maxTorchDistance", 64, 8, 512);

        builder.pop();
        // build runs after every define, so each handle above is part of SPEC.
        SPEC = builder.build();
    }

    /**
     * Only static members are used, so instances are never needed.
     */
    private ValmeRioConfig() {}
}
