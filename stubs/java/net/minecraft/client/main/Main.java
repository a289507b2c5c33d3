// Stand-in for Minecraft's client main (host game, not served by any registry): joins one world, runs its client ticks, types commands.
package net.minecraft.client.main;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.LayeredRegistryAccess;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.RegistryLayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.Vec3;

/**
 * Options (the launcher takes --gameDir and --mods first):
 * <pre>
 * --singleplayer SEED | --server ADDRESS   the world joined (one is required)
 * --dimension ID        overworld, the_nether, the_end or any namespaced id (default overworld)
 * --pos X,Y,Z           where the player stands (default 0,80,0)
 * --ticks N             client ticks to run, 50 ms each (default 100); the cap with --until-complete
 * --until-complete      ends the run once the HUD line, having been shown, is gone for a second and nothing is scheduled
 * --command /CMD@TICK   types the command after that tick ("end": after the last); repeatable
 * --walk X,Z@TICK       moves the player there after that tick; repeatable
 * --camera X,Y,Z        a freecam camera placed there instead of at the player's eyes
 * --screen xaero|journeymap@X,Z   opens that map's screen centred there
 * </pre>
 * Prints [CHAT] for command feedback, [HUD] when the HUD text changes, [SCREEN] for the opened screen.
 */
public final class Main {
    private static final long TICK_MILLIS = 50L;
    /** With --until-complete, how long the HUD line must stay gone: it also hides while a generation restarts. */
    private static final int HUD_GONE_TICKS = 20;
    /** Mod id and the class whose static clientTick(Minecraft) / clientStop(Minecraft) run while it is loaded. */
    private static final String[][] MAP_MODS = {
            {"voxy", "me.cortex.voxy.commonImpl.VoxyCommon"},
            {"xaeroworldmap", "xaero.map.WorldMap"},
            {"journeymap", "journeymap.client.JourneymapClient"},
    };
    /** Map screens by --screen name: a public (ResourceKey<Level> dimension, double x, double z) constructor. */
    private static final Map<String, String> MAP_SCREENS = Map.of(
            "xaero", "xaero.map.gui.GuiMap",
            "journeymap", "journeymap.client.ui.fullscreen.Fullscreen"
    );

    private Main() {
    }

    private record Scheduled(int tick, String value) {
    }

    public static void main(String[] args) throws Exception {
        Long seed = null;
        String server = null;
        String dimension = "overworld";
        double[] pos = {0.0, 80.0, 0.0};
        int ticks = 100;
        boolean untilComplete = false;
        Vec3 camera = null;
        String screen = null;
        List<Scheduled> commands = new ArrayList<>();
        List<Scheduled> walks = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--singleplayer" -> seed = Long.parseLong(args[++i]);
                case "--server" -> server = args[++i];
                case "--dimension" -> dimension = args[++i];
                case "--pos" -> pos = numbers(args[++i], 3);
                case "--ticks" -> ticks = Integer.parseInt(args[++i]);
                case "--until-complete" -> untilComplete = true;
                case "--command" -> commands.add(scheduled(args[++i]));
                case "--walk" -> walks.add(scheduled(args[++i]));
                case "--camera" -> {
                    double[] xyz = numbers(args[++i], 3);
                    camera = new Vec3(xyz[0], xyz[1], xyz[2]);
                }
                case "--screen" -> screen = args[++i];
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        if ((seed == null) == (server == null)) {
            throw new IllegalArgumentException("Give one of --singleplayer SEED or --server ADDRESS");
        }

        FabricLoader loader = FabricLoader.getInstance();
        Minecraft client = new Minecraft(loader.getGameDir().toFile());
        for (ClientModInitializer initializer : loader.getEntrypoints("client", ClientModInitializer.class)) {
            initializer.onInitializeClient();
        }
        List<Method> tickHooks = mapModHooks(loader, "clientTick");
        List<Method> stopHooks = mapModHooks(loader, "clientStop");

        // Joining: the integrated server in singleplayer; a server's client gets the vanilla registries it syncs.
        RegistryAccess registries;
        if (seed != null) {
            client.startSingleplayer(seed);
            registries = client.getSingleplayerServer().registryAccess();
        } else {
            client.connectTo(new ServerData(server));
            registries = vanillaRegistries(client);
        }
        ClientPacketListener connection = new ClientPacketListener();
        Identifier dimensionId = dimension.contains(":") ? Identifier.parse(dimension) : Identifier.withDefaultNamespace(dimension);
        LevelData levelData = new LevelData(Difficulty.NORMAL);
        client.level = new ClientLevel(ResourceKey.create(Registries.DIMENSION, dimensionId), registries, levelData);
        client.player = new LocalPlayer(new Vec3(pos[0], pos[1], pos[2]));
        CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher);
        FabricClientCommandSource chat = message -> System.out.println("[CHAT] " + message.getString());
        if (screen != null) {
            String[] nameAndCenter = screen.split("@", 2);
            double[] center = numbers(nameAndCenter[1], 2);
            Screen opened = (Screen) Class.forName(MAP_SCREENS.get(nameAndCenter[0]), true, Main.class.getClassLoader())
                    .getConstructor(ResourceKey.class, double.class, double.class)
                    .newInstance(client.level.dimension(), center[0], center[1]);
            client.gui.setScreen(opened);
            System.out.println("[SCREEN] " + opened.getClass().getName() + " at " + center[0] + "," + center[1]);
        }

        String hud = "";
        boolean hudShown = false;
        int ticksWithoutHud = 0;
        for (int tick = 0; tick < ticks; tick++) {
            long start = System.nanoTime();
            levelData.setGameTime(tick);
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
            invokeAll(tickHooks, client);
            for (Scheduled walk : walks) {
                if (walk.tick() == tick) {
                    double[] xz = numbers(walk.value(), 2);
                    client.player.setPos(xz[0], client.player.position().y(), xz[1]);
                }
            }
            for (Scheduled command : commands) {
                if (command.tick() == tick) {
                    type(dispatcher, command.value(), chat);
                }
            }

            // The frame: the camera is set up, then the HUD drawn.
            client.gameRenderer.mainCamera().setup(camera != null ? camera : client.player.getEyePosition());
            GuiGraphics graphics = new GuiGraphics();
            HudRenderCallback.EVENT.invoker().onHudRender(graphics, 0.0F);
            String drawn = String.join(" | ", graphics.drawnText());
            if (!drawn.equals(hud)) {
                System.out.println("[HUD] " + drawn);
                hud = drawn;
            }
            hudShown |= !drawn.isEmpty();
            ticksWithoutHud = drawn.isEmpty() ? ticksWithoutHud + 1 : 0;
            if (untilComplete && hudShown && ticksWithoutHud >= HUD_GONE_TICKS && !scheduledAfter(tick, commands, walks)) {
                break;
            }
            long left = TICK_MILLIS - (System.nanoTime() - start) / 1_000_000L;
            if (left > 0) {
                Thread.sleep(left);
            }
        }
        for (Scheduled command : commands) {
            if (command.tick() == Integer.MAX_VALUE) {
                type(dispatcher, command.value(), chat);
            }
        }
        invokeAll(stopHooks, client);
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, client);
        client.level = null;
        client.player = null;
    }

    /** Loads the worldgen registries from the client's vanilla pack, as a vanilla server sends them. */
    private static RegistryAccess vanillaRegistries(Minecraft client) {
        LayeredRegistryAccess<RegistryLayer> layers = RegistryLayer.createRegistryAccess();
        MultiPackResourceManager resources = new MultiPackResourceManager(
                PackType.SERVER_DATA,
                List.of(client.getVanillaPackResources().fullResources())
        );
        RegistryAccess.Frozen loaded = RegistryDataLoader.load(
                resources,
                layers.getAccessForLoading(RegistryLayer.WORLD).listRegistries().toList(),
                RegistryDataLoader.WORLD_REGISTRIES,
                Runnable::run
        ).join();
        return layers.replaceFrom(RegistryLayer.WORLD, loaded).compositeAccess();
    }

    private static void type(CommandDispatcher<FabricClientCommandSource> dispatcher, String command,
            FabricClientCommandSource chat) {
        String input = command.startsWith("/") ? command.substring(1) : command;
        try {
            dispatcher.execute(input, chat);
        } catch (IllegalArgumentException exception) {
            System.out.println("[CHAT] " + exception.getMessage());
        }
    }

    private static boolean scheduledAfter(int tick, List<Scheduled> commands, List<Scheduled> walks) {
        return commands.stream().anyMatch(command -> command.tick() > tick && command.tick() != Integer.MAX_VALUE)
                || walks.stream().anyMatch(walk -> walk.tick() > tick);
    }

    /** The static hook of each loaded map mod that has one. */
    private static List<Method> mapModHooks(FabricLoader loader, String name) throws ClassNotFoundException {
        List<Method> hooks = new ArrayList<>();
        for (String[] mod : MAP_MODS) {
            if (!loader.isModLoaded(mod[0])) {
                continue;
            }
            try {
                hooks.add(Class.forName(mod[1], true, Main.class.getClassLoader()).getMethod(name, Minecraft.class));
            } catch (NoSuchMethodException absent) {
                // This mod does no work at that point.
            }
        }
        return hooks;
    }

    private static void invokeAll(List<Method> hooks, Minecraft client) throws Exception {
        for (Method hook : hooks) {
            try {
                hook.invoke(null, client);
            } catch (InvocationTargetException exception) {
                throw exception.getCause() instanceof Exception cause ? cause : exception;
            }
        }
    }

    /** "VALUE@TICK", where TICK "end" is after the last tick. */
    private static Scheduled scheduled(String argument) {
        int at = argument.lastIndexOf('@');
        String tick = argument.substring(at + 1);
        return new Scheduled(tick.equals("end") ? Integer.MAX_VALUE : Integer.parseInt(tick), argument.substring(0, at));
    }

    private static double[] numbers(String text, int count) {
        String[] parts = text.split(",");
        if (parts.length != count) {
            throw new IllegalArgumentException("Expected " + count + " comma-separated numbers: " + text);
        }
        double[] numbers = new double[count];
        for (int i = 0; i < count; i++) {
            numbers[i] = Double.parseDouble(parts[i].trim());
        }
        return numbers;
    }
}
