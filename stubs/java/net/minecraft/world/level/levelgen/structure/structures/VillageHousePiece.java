// Stand-in for Minecraft's village house piece (host game, not served by any registry): plain, a house template on a cobblestone foundation.
package net.minecraft.world.level.levelgen.structure.structures;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * One house on a 7x7 plot. The house template comes from the server's template manager, the variant from the
 * world seed and the plot, and the foundation reaches down to solid ground, at most to the generator's bottom.
 */
public class VillageHousePiece extends StructurePiece {
    private static final int PLOT_SIZE = 7;
    private static final List<Identifier> HOUSES = List.of(
        Identifier.withDefaultNamespace("village/plains/houses/small_house"),
        Identifier.withDefaultNamespace("village/plains/houses/lamp_house")
    );

    public VillageHousePiece(int x, int floorY, int z) {
        super(new BoundingBox(x, floorY, z, x + PLOT_SIZE - 1, floorY + PLOT_SIZE - 1, z + PLOT_SIZE - 1));
    }

    @Override
    public void postProcess(WorldGenLevel level, RandomSource random, BoundingBox chunkBox) {
        ServerLevel server = level.getLevel();
        StructureTemplateManager templates = server.getStructureTemplateManager();
        long seed = server.getSeed();
        ChunkGenerator generator = server.getGenerator();
        int variant = RandomSource.create(seed ^ ChunkPos.pack(boundingBox.minX(), boundingBox.minZ())).nextInt(HOUSES.size());
        StructureTemplate template = templates.getOrCreate(HOUSES.get(variant));
        BlockPos origin = new BlockPos(
            boundingBox.minX() + (PLOT_SIZE - template.sizeX()) / 2,
            boundingBox.minY(),
            boundingBox.minZ() + (PLOT_SIZE - template.sizeZ()) / 2
        );
        template.placeInWorld(level, origin, chunkBox);
        for (int z = origin.getZ(); z < origin.getZ() + template.sizeZ(); z++) {
            for (int x = origin.getX(); x < origin.getX() + template.sizeX(); x++) {
                for (int y = origin.getY() - 1; y > generator.getMinY() && chunkBox.isInside(x, y, z); y--) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (level.getBlockState(pos).blocksMotion()) {
                        break;
                    }
                    level.setBlock(pos, Blocks.COBBLESTONE.defaultBlockState(), 2);
                }
            }
        }
    }
}
