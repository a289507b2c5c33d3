// Stand-in for Minecraft's Font (host game, not served by any registry): the font text is drawn with; the stand-in draws no glyphs.
package net.minecraft.client.gui;

public class Font {
}
