// Stand-in for Minecraft's Minecraft client (host game, not served by any registry): plain, only what Seedgen and the stand-ins call.
package net.minecraft.client;

import java.io.File;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.packs.VanillaPackResources;

/** The one client of a run: the joined world (singleplayer or a server), its level, player, screen and camera. */
public class Minecraft {
    private static Minecraft instance;

    public final File gameDirectory;
    public final Gui gui = new Gui();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final Font font = new Font();
    public volatile ClientLevel level;
    public volatile LocalPlayer player;
    private final VanillaPackResources vanillaPackResources = new VanillaPackResources();
    private IntegratedServer singleplayerServer;
    private ServerData currentServer;

    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Starts the integrated server of a singleplayer world with this seed. */
    public void startSingleplayer(long seed) {
        singleplayerServer = new IntegratedServer(seed, vanillaPackResources);
    }

    public void connectTo(ServerData server) {
        currentServer = server;
    }

    /** The integrated server in a singleplayer world, else null. */
    public IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    /** The server connected to in a multiplayer world, else null. */
    public ServerData getCurrentServer() {
        return currentServer;
    }

    public VanillaPackResources getVanillaPackResources() {
        return vanillaPackResources;
    }
}
