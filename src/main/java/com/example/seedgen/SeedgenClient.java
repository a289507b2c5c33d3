/*
 * Connects the mod to the Fabric client. The config is loaded once at start. On every client tick,
 * the current level's chunk receiver, the server address and the effective seed are gathered and
 * passed to SeedgenGenerationService.tick. The /seedgen client command prints the service's state,
 * a disconnect invalidates the service, and the HUD draws the service's progress. The config is
 * loaded before any listener is registered, because every tick reads it.
 */
package com.example.seedgen;

import com.example.seedgen.core.SeedgenGenerationService;
import com.example.seedgen.journeymap.JourneyMapCompat;
import com.example.seedgen.voxy.GeneratedChunkReceiver;
import com.example.seedgen.voxy.VoxyCompat;
import com.example.seedgen.xaero.XaeroWorldMapCompat;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.network.chat.Component;

public final class SeedgenClient implements ClientModInitializer {
    /** The server address used for a singleplayer world, which has no address of its own. */
    private static final String SINGLEPLAYER_ADDRESS = "singleplayer";

    /**
     * Null until onInitializeClient runs. After that it is read by effectiveSeed and passed to the
     * service on every tick.
     */
    private SeedgenConfig config;

    @Override
    public void onInitializeClient() {
        // This must come before the tick listener is registered, because onEndTick and
        // effectiveSeed read config. A failed read or write throws UncheckedIOException out of
        // initialization.
        config = SeedgenConfig.load(FabricLoader.getInstance().getGameDir());
        SeedgenGenerationService.initialize();
        ClientTickEvents.END_CLIENT_TICK.register(this::onEndTick);
        ClientCommandRegistrationCallback.EVENT.register(dispatcher -> dispatcher.register(
                ClientCommandManager.literal("seedgen").executes(context -> {
                    context.getSource().sendFeedback(SeedgenGenerationService.describeState());
                    // Returning 1 tells Brigadier that the command succeeded.
                    return 1;
                })
        ));
        // Every disconnect, from a server or from singleplayer, invalidates the service.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> SeedgenGenerationService.invalidate());
        HudRenderCallback.EVENT.register((graphics, tickDelta) -> renderProgress(graphics));
    }

    private void onEndTick(Minecraft client) {
        ClientLevel level = client.level;
        // Outside a world the receiver is null. Inside one, the Voxy result for the level goes
        // through the Xaero compat layer and then the JourneyMap one. Each layer is given the
        // previous result and the level, and the final result, which may be null, goes to the
        // service.
        GeneratedChunkReceiver receiver = level == null
                ? null
                : JourneyMapCompat.addReceiver(XaeroWorldMapCompat.addReceiver(VoxyCompat.find(level), level), level);
        String serverAddress = serverAddress(client);
        // The service is ticked even outside a world, with a null address, seed and receiver.
        SeedgenGenerationService.tick(client, config, serverAddress, effectiveSeed(client, serverAddress), receiver);
    }

    /** The connected server's address, the fixed singleplayer name, or null outside a world. */
    private static String serverAddress(Minecraft client) {
        // An integrated server is checked first, so singleplayer always reports the fixed name,
        // even if a current server entry exists.
        if (client.getSingleplayerServer() != null) {
            return SINGLEPLAYER_ADDRESS;
        }
        ServerData server = client.getCurrentServer();
        return server == null ? null : server.ip;
    }

    /** The integrated server's world seed in singleplayer, else the configured seed of the server, else null. */
    private Long effectiveSeed(Minecraft client, String serverAddress) {
        if (client.getSingleplayerServer() != null) {
            // In singleplayer the seeds map is never consulted. The overworld's seed is used for
            // every dimension.
            return client.getSingleplayerServer().overworld().getSeed();
        }
        // A server without an entry in seeds gives null, and so does having no server at all.
        return serverAddress == null ? null : config.seeds.get(serverAddress);
    }

    /** Shows the progress of the current generation while it is not complete, for example "Seedgen: 25%". */
    private static void renderProgress(GuiGraphics graphics) {
        SeedgenGenerationService.ProgressSnapshot progress = SeedgenGenerationService.progressSnapshot();
        // Nothing is drawn before the first snapshot exists, or once the run is complete.
        if (progress == null || progress.complete()) {
            return;
        }
        // The fraction is scaled to percent and truncated by the int cast, so 0.999 shows as 99.
        // The text is drawn in white at the top-left corner, (4, 4).
        graphics.drawString(
                Minecraft.getInstance().font,
                Component.translatable("hud.seedgen.progress", (int) (progress.progress() * 100.0F)),
                4,
                4,
                0xFFFFFF
        );
    }
}
