// Stand-in for Minecraft's NativeImage (host game, not served by any registry): plain int pixels in ABGR (alpha in the top byte), PNG via javax.imageio.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import javax.imageio.ImageIO;

public final class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    /** A fully transparent image. */
    public NativeImage(int width, int height) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getPixel(int x, int y) {
        return pixels[y * width + x];
    }

    public void setPixel(int x, int y, int abgr) {
        pixels[y * width + x] = abgr;
    }

    @Override
    public void close() {
        pixels = null;
    }

    /** Reads a PNG (or any ImageIO format); null when ImageIO has no reader for the file. */
    public static NativeImage read(File file) throws IOException {
        BufferedImage source = ImageIO.read(file);
        if (source == null) return null;
        NativeImage image = new NativeImage(source.getWidth(), source.getHeight());
        for (int y = 0; y < image.height; y++) {
            for (int x = 0; x < image.width; x++) {
                image.setPixel(x, y, swapRedBlue(source.getRGB(x, y)));
            }
        }
        return image;
    }

    public void writeToFile(File file) throws IOException {
        BufferedImage target = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                target.setRGB(x, y, swapRedBlue(getPixel(x, y)));
            }
        }
        if (!ImageIO.write(target, "png", file)) throw new IOException("No PNG writer for " + file);
    }

    /** ABGR <-> ARGB: alpha and green stay, red and blue change places. */
    private static int swapRedBlue(int colour) {
        return (colour & 0xFF00FF00) | ((colour >>> 16) & 0xFF) | ((colour & 0xFF) << 16);
    }
}
