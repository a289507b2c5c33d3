// Stand-in for Minecraft's ClientPacketListener (host game, not served by any registry): plain, the connection handed to disconnect listeners.
package net.minecraft.client.multiplayer;

/** The client's connection to a world; the stand-in receives no packets. */
public class ClientPacketListener {
}
