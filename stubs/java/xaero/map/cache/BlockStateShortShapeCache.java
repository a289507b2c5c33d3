// Small working replacement for Xaero's World Map BlockStateShortShapeCache (outside code, not served by any registry): only what Seedgen calls.
package xaero.map.cache;

/** Held by the writer and handed to the buffers; this replacement caches no shapes. */
public class BlockStateShortShapeCache {
}
