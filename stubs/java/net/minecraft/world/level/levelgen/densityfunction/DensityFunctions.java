// Stand-in for Minecraft's DensityFunctions (host game, not served by any registry): plain, only what Seedgen and the stand-ins call.
package net.minecraft.world.level.levelgen.densityfunction;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

/**
 * Factories for density-function nodes. Each node is a tree that compute evaluates recursively.
 * bind returns a copy in which the Noise and EndIslands leaves hold samplers, and those leaves
 * throw until they are bound.
 */
public final class DensityFunctions {
    private DensityFunctions() {
    }

    public static DensityFunction constant(double value) {
        return new Constant(value);
    }

    public static DensityFunction add(DensityFunction first, DensityFunction second) {
        return new TwoArgument(TwoArgument.ADD, first, second);
    }

    public static DensityFunction mul(DensityFunction first, DensityFunction second) {
        return new TwoArgument(TwoArgument.MUL, first, second);
    }

    public static DensityFunction min(DensityFunction first, DensityFunction second) {
        return new TwoArgument(TwoArgument.MIN, first, second);
    }

    // Unbound until a RandomState binds the noise; sampled at (x * xzScale, y * yScale, z * xzScale).
    public static DensityFunction noise(ResourceKey<NormalNoise> key, double xzScale, double yScale) {
        return new Noise(key, null, xzScale, yScale);
    }

    // fromValue at and below fromY, toValue at and above toY, linear in between.
    public static DensityFunction yClampedGradient(int fromY, int toY, double fromValue, double toValue) {
        return new YClampedGradient(fromY, toY, fromValue, toValue);
    }

    // Where structures would reshape terrain; the stand-in's structures do not, so it adds nothing.
    public static DensityFunction beardifier() {
        return Beardifier.INSTANCE;
    }

    public static DensityFunction holder(Holder<DensityFunction> function) {
        return new HolderHolder(function);
    }

    // Trilinear interpolation between the inner function's values at the corners of cells of the given size.
    public static DensityFunction interpolated(DensityFunction inner, int cellWidth, int cellHeight) {
        // Minecraft's interpolated takes only the function; there, the cell size comes from the
        // noise settings of the chunk being filled.
        return new Interpolated(inner, cellWidth, cellHeight);
    }

    // The End's islands: a main island round the origin and noise islands far from it, thickest at y 60.
    public static DensityFunction endIslands(ResourceKey<NormalNoise> key) {
        // Minecraft's endIslands takes a seed rather than a noise key.
        return new EndIslands(key, null);
    }

    private record Constant(double value) implements DensityFunction {
        @Override
        public double compute(FunctionContext context) {
            return value;
        }

        @Override
        public DensityFunction bind(NoiseBinder binder) {
            return this;
        }
    }

    private record TwoArgument(int operation, DensityFunction first, DensityFunction second) implements DensityFunction {
        private static final int ADD = 0;
        private static final int MUL = 1;
        private static final int MIN = 2;

        @Override
        public double compute(FunctionContext context) {
            double a = first.compute(context);
            double b = second.compute(context);
            return switch (operation) {
                case ADD -> a + b;
                case MUL -> a * b;
                default -> Math.min(a, b);
            };
        }

        @Override
        public DensityFunction bind(NoiseBinder binder) {
            return new TwoArgument(operation, first.bind(binder), second.bind(binder));
        }
    }

    private record Noise(ResourceKey<NormalNoise> key, NormalNoise.Sampler sampler, double xzScale, double yScale)
        implements DensityFunction {
        @Override
        public double compute(FunctionContext context) {
            // An unbound noise throws in this stub, while Minecraft's unbound noise holder gives
            // 0.
            if (sampler == null) {
                throw new IllegalStateException("Noise " + key + " is not bound to a RandomState");
            }
            return sampler.getValue(context.blockX() * xzScale, context.blockY() * yScale, context.blockZ() * xzScale);
        }

        @Override
        public DensityFunction bind(NoiseBinder binder) {
            return new Noise(key, binder.noise(key), xzScale, yScale);
        }
    }

    private record YClampedGradient(int fromY, int toY, double fromValue, double toValue) implements DensityFunction {
        @Override
        public double compute(FunctionContext context) {
            double t = (context.blockY() - fromY) / (double) (toY - fromY);
            t = Math.max(0.0, Math.min(1.0, t));
            return fromValue + t * (toValue - fromValue);
        }

        @Override
        public DensityFunction bind(NoiseBinder binder) {
            return this;
        }
    }

    private enum Beardifier implements DensityFunction {
        INSTANCE;

        @Override
        public double compute(FunctionContext context) {
            return 0.0;
        }

        @Override
        public DensityFunction bind(NoiseBinder binder) {
            return this;
        }
    }

    private record HolderHolder(Holder<DensityFunction> function) implements DensityFunction {
        @Override
        public double compute(FunctionContext context) {
            return function.value().compute(context);
        }

        @Override
        public DensityFunction bind(NoiseBinder binder) {
            return function.value().bind(binder);
        }
    }

    private static final class Interpolated implements DensityFunction {
        private static final int CACHE_SIZE = 8192;
        private final DensityFunction inner;
        private final int cellWidth;
        private final int cellHeight;
        // Corner values per thread: terrain is built column by column, so neighbouring blocks share corners.
        private final ThreadLocal<CornerCache> cache = ThreadLocal.withInitial(CornerCache::new);

        private Interpolated(DensityFunction inner, int cellWidth, int cellHeight) {
            this.inner = inner;
            this.cellWidth = cellWidth;
            this.cellHeight = cellHeight;
        }

        @Override
        public double compute(FunctionContext context) {
            int x = context.blockX();
            int y = context.blockY();
            int z = context.blockZ();
            int cellX = Math.floorDiv(x, cellWidth);
            int cellY = Math.floorDiv(y, cellHeight);
            int cellZ = Math.floorDiv(z, cellWidth);
            double fx = (x - cellX * cellWidth) / (double) cellWidth;
            double fy = (y - cellY * cellHeight) / (double) cellHeight;
            double fz = (z - cellZ * cellWidth) / (double) cellWidth;
            double[] c = cache.get().cell(cellX, cellY, cellZ);
            double c000 = c[0];
            double c100 = c[1];
            double c010 = c[2];
            double c110 = c[3];
            double c001 = c[4];
            double c101 = c[5];
            double c011 = c[6];
            double c111 = c[7];
            double x00 = c000 + fx * (c100 - c000);
            double x10 = c010 + fx * (c110 - c010);
            double x01 = c001 + fx * (c101 - c001);
            double x11 = c011 + fx * (c111 - c011);
            double y0 = x00 + fy * (x10 - x00);
            double y1 = x01 + fy * (x11 - x01);
            return y0 + fz * (y1 - y0);
        }

        @Override
        public DensityFunction bind(NoiseBinder binder) {
            return new Interpolated(inner.bind(binder), cellWidth, cellHeight);
        }

        private final class CornerCache {
            private final long[] keys = new long[CACHE_SIZE];
            private final double[] values = new double[CACHE_SIZE];
            private final boolean[] filled = new boolean[CACHE_SIZE];
            // The corners of the last cell asked for: a column walks through each cell's blocks in a row.
            private final double[] lastCell = new double[8];
            private boolean lastFilled;
            private int lastX;
            private int lastY;
            private int lastZ;

            private double[] cell(int cellX, int cellY, int cellZ) {
                if (!lastFilled || cellX != lastX || cellY != lastY || cellZ != lastZ) {
                    lastCell[0] = value(cellX, cellY, cellZ);
                    lastCell[1] = value(cellX + 1, cellY, cellZ);
                    lastCell[2] = value(cellX, cellY + 1, cellZ);
                    lastCell[3] = value(cellX + 1, cellY + 1, cellZ);
                    lastCell[4] = value(cellX, cellY, cellZ + 1);
                    lastCell[5] = value(cellX + 1, cellY, cellZ + 1);
                    lastCell[6] = value(cellX, cellY + 1, cellZ + 1);
                    lastCell[7] = value(cellX + 1, cellY + 1, cellZ + 1);
                    lastFilled = true;
                    lastX = cellX;
                    lastY = cellY;
                    lastZ = cellZ;
                }
                return lastCell;
            }

            private double value(int cellX, int cellY, int cellZ) {
                long key = ((long) cellX & 0x3FFFFFL) << 42 | ((long) cellY & 0xFFFFFL) << 22 | ((long) cellZ & 0x3FFFFFL);
                long mixed = key * 0x9E3779B97F4A7C15L;
                int slot = (int) (mixed >>> 51) & (CACHE_SIZE - 1);
                if (filled[slot] && keys[slot] == key) {
                    return values[slot];
                }
                double value = inner.compute(new SinglePointContext(cellX * cellWidth, cellY * cellHeight, cellZ * cellWidth));
                keys[slot] = key;
                values[slot] = value;
                filled[slot] = true;
                return value;
            }
        }
    }

    private record EndIslands(ResourceKey<NormalNoise> key, NormalNoise.Sampler sampler) implements DensityFunction {
        @Override
        public double compute(FunctionContext context) {
            if (sampler == null) {
                throw new IllegalStateException("Noise " + key + " is not bound to a RandomState");
            }
            double x = context.blockX();
            double z = context.blockZ();
            double distance = Math.sqrt(x * x + z * z);
            // Half thickness in blocks: the main island fades out 250 blocks from the origin, outer islands
            // rise from the noise beyond 700 blocks.
            double thickness = 30.0 * (1.0 - distance / 250.0);
            if (distance > 700.0) {
                thickness = Math.max(thickness, 40.0 * (sampler.getValue(x, 0.0, z) - 0.5));
            }
            double dy = context.blockY() - 60.0;
            // Flat tops, deeper undersides.
            double depth = dy > 0.0 ? dy * 3.0 : -dy;
            return (thickness - depth) / 30.0;
        }

        @Override
        public DensityFunction bind(NoiseBinder binder) {
            return new EndIslands(key, binder.noise(key));
        }
    }
}
