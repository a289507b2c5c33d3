// Stand-in for Minecraft's Screen (host game, not served by any registry): plain base class of the map mods' screens.
package net.minecraft.client.gui.screens;

public class Screen {
}
