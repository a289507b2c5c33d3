// Stand-in for Mojang's DataFixer (host game library, not served by any registry): a marker; the stand-in's data needs no upgrades.
package com.mojang.datafixers;

public final class DataFixer {
}
