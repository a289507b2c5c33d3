// Stand-in for Minecraft's Vec3 (host game, not served by any registry): plain, only what Seedgen calls.
package net.minecraft.world.phys;

public record Vec3(double x, double y, double z) {
}
