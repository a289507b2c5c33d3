// Small working replacement for Voxy's ILightingSupplier (outside code, not served by any registry): only what Seedgen calls.
package me.cortex.voxy.common.voxelization;

@FunctionalInterface
public interface ILightingSupplier {
    /** The light byte (block light high nibble, sky light low nibble) at a position inside the section. */
    byte supply(int x, int y, int z);
}
