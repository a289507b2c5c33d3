// Small working replacement for Xaero's World Map MapUpdateFastConfig (outside code, not served by any registry): only what Seedgen calls.
package xaero.map.region;

/** Handed through the writer to the buffers; this replacement has no settings. */
public class MapUpdateFastConfig {
}
