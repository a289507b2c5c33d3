// Small working replacement for Xaero's World Map BlockTintProvider (outside code, not served by any registry): only what Seedgen calls.
package xaero.map.biome;

/** Handed through the writer to the buffers; this replacement tints nothing. */
public class BlockTintProvider {
}
