// Stand-in for Minecraft's DataFixers (host game, not served by any registry): plain, only what Seedgen calls.
package net.minecraft.util.datafix;

import com.mojang.datafixers.DataFixer;

public final class DataFixers {
    private static final DataFixer DATA_FIXER = new DataFixer();

    private DataFixers() {
    }

    public static DataFixer getDataFixer() {
        return DATA_FIXER;
    }
}
