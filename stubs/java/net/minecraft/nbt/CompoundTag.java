// Stand-in for Minecraft's CompoundTag (host game, not served by any registry): plain, only what Seedgen and the stand-ins call.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

/** Named string and int values. */
public final class CompoundTag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        copy.values.putAll(values);
        return copy;
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    /** "" when absent or not a string. */
    public String getString(String key) {
        return values.get(key) instanceof String value ? value : "";
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    /** 0 when absent or not an int. */
    public int getInt(String key) {
        return values.get(key) instanceof Integer value ? value : 0;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
