// Stand-in for NeoForge's mod loader: finds the mod from its neoforge.mods.toml, constructs it and posts the events it listens for.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.event.BlockEntityTypeAddBlocksEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final List<ModConfig> CONFIGS = new ArrayList<>();
    private static boolean loaded;

    private ModLoader() {}

    /** Loads the mod once per JVM, as the given side: ClientEvents-style subscribers for the client only there. */
    public static synchronized void load(Dist dist) {
        if (loaded) return;
        loaded = true;
        try {
            URL toml = Thread.currentThread().getContextClassLoader().getResource(MODS_TOML);
            String modId;
            try (Reader reader = new InputStreamReader(toml.openStream(), StandardCharsets.UTF_8)) {
                List<Config> mods = new TomlParser().parse(reader).get("mods");
                // Only the first mods entry is loaded; NeoForge loads each mod the file lists.
                modId = mods.get(0).get("modId");
            }
            IEventBus modBus = BusBuilder.builder().build();
            ModContainer container = new ModContainer(modId);
            // The game's own blocks, items and block entity types exist before any mod loads.
            List.of(Blocks.AIR, Items.BUCKET, BlockEntityType.CHEST);
            for (Class<?> type : modClasses(toml)) {
                Mod mod = type.getAnnotation(Mod.class);
                EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
                if (mod != null && mod.value().equals(modId)) {
                    // Needs a constructor taking exactly (IEventBus, ModContainer); NeoForge also
                    // accepts other subsets and orders of such parameters, and Dist.
                    type.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
                } else if (subscriber != null && subscriber.modid().equals(modId) && Arrays.asList(subscriber.value()).contains(dist)) {
                    modBus.register(type);
                }
            }
            CONFIGS.addAll(container.configs);
            loadConfigs(Path.of("config"));
            BuiltInRegistries.REGISTRIES.forEach((key, registry) -> modBus.post(new RegisterEvent(key, registry)));
            modBus.post(new BlockEntityTypeAddBlocksEvent());
            RegisterCapabilitiesEvent capabilities = new RegisterCapabilitiesEvent();
            // NeoForge's own registration for vanilla containers.
            capabilities.registerBlockEntity(Capabilities.Item.BLOCK, BlockEntityType.CHEST, (ChestBlockEntity chest, Direction side) -> chest.getItemHandler());
            modBus.post(capabilities);
            modBus.post(new RegisterTicketControllersEvent());
            if (dist == Dist.CLIENT) modBus.post(new EntityRenderersEvent.RegisterRenderers());
        } catch (ReflectiveOperationException | IOException | URISyntaxException e) {
            throw new IllegalStateException("Could not load the mod", e);
        }
    }

    /** Reads every registered config from dir, as the loader does from the game's config folder. */
    public static void loadConfigs(Path dir) throws IOException {
        for (ModConfig config : CONFIGS) config.load(dir);
    }

    /** The classes of the jar or folder that holds the mods.toml. */
    private static List<Class<?>> modClasses(URL toml) throws IOException, URISyntaxException, ClassNotFoundException {
        URI uri = toml.toURI();
        if (uri.getScheme().equals("jar")) FileSystems.newFileSystem(uri, Map.of());
        Path root = Path.of(uri).getParent().getParent();
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                String name = root.relativize(file).toString().replace('/', '.').replace(".class", "");
                classes.add(Class.forName(name, false, Thread.currentThread().getContextClassLoader()));
            }
        }
        return classes;
    }
}
