// Small working replacement for JourneyMap's MapType (outside code, not served by any registry): only what Seedgen calls.
package journeymap.client.model.map;

import java.util.Objects;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** A kind of map image (only "day" here) of one dimension. */
public final class MapType {
    public final String name;
    public final ResourceKey<Level> dimension;

    private MapType(String name, ResourceKey<Level> dimension) {
        this.name = name;
        this.dimension = dimension;
    }

    public static MapType day(ResourceKey<Level> dimension) {
        return new MapType("day", dimension);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MapType type && name.equals(type.name) && dimension.equals(type.dimension);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, dimension);
    }

    @Override
    public String toString() {
        return name + " " + dimension;
    }
}
