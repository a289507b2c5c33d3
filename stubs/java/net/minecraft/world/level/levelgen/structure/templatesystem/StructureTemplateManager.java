// Stand-in for Minecraft's StructureTemplateManager (host game, not served by any registry): plain, the village house templates, built in code.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.datafixers.DataFixer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Gives templates by id. The stand-in reads no template files: it knows the plains village houses, built from the
 * blocks of the block lookup it is given. Resources, storage and the data fixer are not used.
 */
public class StructureTemplateManager {
    private final HolderGetter<Block> blocks;
    private final Map<Identifier, StructureTemplate> templates = new ConcurrentHashMap<>();

    public StructureTemplateManager(MultiPackResourceManager resources, Object storage, DataFixer fixerUpper, HolderGetter<Block> blocks) {
        this.blocks = blocks;
    }

    public StructureTemplate getOrCreate(Identifier id) {
        return templates.computeIfAbsent(id, this::build);
    }

    private StructureTemplate build(Identifier id) {
        return switch (id.toString()) {
            case "minecraft:village/plains/houses/small_house" -> house(5, 4, block("torch"), 1, 1);
            case "minecraft:village/plains/houses/lamp_house" -> house(7, 5, block("glowstone"), 3, 4);
            default -> throw new IllegalArgumentException("No structure template " + id);
        };
    }

    /**
     * A square house: cobblestone floor, plank walls with a doorway in the middle of the north wall, air inside, a
     * plank roof on top of the walls, and a light at (lightXZ, lightY, lightXZ).
     */
    private StructureTemplate house(int size, int roofY, BlockState light, int lightXZ, int lightY) {
        BlockState floor = block("cobblestone");
        BlockState wall = block("oak_planks");
        BlockState air = block("air");
        List<StructureTemplate.BlockInfo> infos = new ArrayList<>();
        for (int y = 0; y <= roofY; y++) {
            for (int z = 0; z < size; z++) {
                for (int x = 0; x < size; x++) {
                    boolean edge = x == 0 || z == 0 || x == size - 1 || z == size - 1;
                    boolean doorway = z == 0 && x == size / 2 && (y == 1 || y == 2);
                    BlockState state;
                    if (y == 0) {
                        state = floor;
                    } else if (y == roofY || edge && !doorway) {
                        state = wall;
                    } else {
                        state = air;
                    }
                    if (x == lightXZ && y == lightY && z == lightXZ) {
                        state = light;
                    }
                    infos.add(new StructureTemplate.BlockInfo(new BlockPos(x, y, z), state));
                }
            }
        }
        return new StructureTemplate(size, size, infos);
    }

    private BlockState block(String name) {
        return blocks.getOrThrow(ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name))).value().defaultBlockState();
    }
}
