// Stand-in for Minecraft's ServerData (host game, not served by any registry): plain, only what Seedgen calls.
package net.minecraft.client.multiplayer;

/** A server entry: the address the client connected to. */
public class ServerData {
    public final String ip;

    public ServerData(String ip) {
        this.ip = ip;
    }
}
