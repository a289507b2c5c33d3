// Stand-in for Minecraft's PackType (host game, not served by any registry): plain, only what Seedgen calls.
package net.minecraft.server.packs;

public enum PackType {
    SERVER_DATA
}
