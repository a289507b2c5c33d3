// Small working replacement for JourneyMap's FileHandler (outside code, not served by any registry): only what Seedgen calls.
package journeymap.client.io;

import java.io.File;

import net.minecraft.client.Minecraft;

public final class FileHandler {
    private FileHandler() {}

    /** journeymap/data/<world> inside the game directory: the server address, or "singleplayer". */
    public static File getJMWorldDir(Minecraft client) {
        String world = client.getCurrentServer() != null ? client.getCurrentServer().ip : "singleplayer";
        return new File(client.gameDirectory, "journeymap/data/" + world);
    }
}
