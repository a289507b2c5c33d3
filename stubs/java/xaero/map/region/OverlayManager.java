// Small working replacement for Xaero's World Map OverlayManager (outside code, not served by any registry): only what Seedgen calls.
package xaero.map.region;

/** Handed through the writer to the buffers; this replacement keeps no overlays. */
public class OverlayManager {
}
