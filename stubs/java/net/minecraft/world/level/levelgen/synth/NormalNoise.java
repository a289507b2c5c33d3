// Stand-in for Minecraft's NormalNoise (host game, not served by any registry): the registry element holds the noise
// parameters (first octave and per-octave amplitudes); RandomState makes seeded samplers from it. Plain gradient noise.
package net.minecraft.world.level.levelgen.synth;

import net.minecraft.util.RandomSource;

public record NormalNoise(int firstOctave, double... amplitudes) {
    public Sampler instantiate(RandomSource random) {
        return new Sampler(this, random);
    }

    public static final class Sampler {
        private final Octave[] octaves;
        private final double[] frequencies;
        private final double[] amplitudes;
        private final double scale;

        private Sampler(NormalNoise parameters, RandomSource random) {
            int count = parameters.amplitudes.length;
            octaves = new Octave[count];
            frequencies = new double[count];
            amplitudes = new double[count];
            double amplitudeSum = 0.0;
            for (int i = 0; i < count; i++) {
                octaves[i] = new Octave(random);
                frequencies[i] = Math.pow(2.0, parameters.firstOctave + i);
                amplitudes[i] = parameters.amplitudes[i];
                amplitudeSum += Math.abs(amplitudes[i]);
            }
            // Spreads the weighted sum over roughly -1..1.
            scale = amplitudeSum == 0.0 ? 0.0 : 2.0 / amplitudeSum;
        }

        public double getValue(double x, double y, double z) {
            double value = 0.0;
            for (int i = 0; i < octaves.length; i++) {
                if (amplitudes[i] != 0.0) {
                    double frequency = frequencies[i];
                    value += amplitudes[i] * octaves[i].sample(x * frequency, y * frequency, z * frequency);
                }
            }
            // In this stub the value comes from one set of octaves, scaled by 2 over the summed
            // absolute amplitudes. Minecraft's NormalNoise instead adds two octave noises, the
            // second sampled at a slightly higher frequency, and scales their sum by a factor that
            // depends on the octave span, so values differ from the game's.
            return value * scale;
        }
    }

    // One octave of 3D gradient noise over a shuffled permutation, shifted by a random offset.
    private static final class Octave {
        private final int[] permutation = new int[512];
        private final double offsetX;
        private final double offsetY;
        private final double offsetZ;

        private Octave(RandomSource random) {
            offsetX = random.nextDouble() * 256.0;
            offsetY = random.nextDouble() * 256.0;
            offsetZ = random.nextDouble() * 256.0;
            for (int i = 0; i < 256; i++) {
                permutation[i] = i;
            }
            for (int i = 255; i > 0; i--) {
                int j = random.nextInt(i + 1);
                int swap = permutation[i];
                permutation[i] = permutation[j];
                permutation[j] = swap;
            }
            System.arraycopy(permutation, 0, permutation, 256, 256);
        }

        private double sample(double x, double y, double z) {
            x += offsetX;
            y += offsetY;
            z += offsetZ;
            int cellX = (int) Math.floor(x);
            int cellY = (int) Math.floor(y);
            int cellZ = (int) Math.floor(z);
            double fx = x - cellX;
            double fy = y - cellY;
            double fz = z - cellZ;
            int ix = cellX & 255;
            int iy = cellY & 255;
            int iz = cellZ & 255;
            double u = fade(fx);
            double v = fade(fy);
            double w = fade(fz);
            int a = permutation[ix] + iy;
            int aa = permutation[a] + iz;
            int ab = permutation[a + 1] + iz;
            int b = permutation[ix + 1] + iy;
            int ba = permutation[b] + iz;
            int bb = permutation[b + 1] + iz;
            double x00 = lerp(u, grad(permutation[aa], fx, fy, fz), grad(permutation[ba], fx - 1, fy, fz));
            double x10 = lerp(u, grad(permutation[ab], fx, fy - 1, fz), grad(permutation[bb], fx - 1, fy - 1, fz));
            double x01 = lerp(u, grad(permutation[aa + 1], fx, fy, fz - 1), grad(permutation[ba + 1], fx - 1, fy, fz - 1));
            double x11 = lerp(u, grad(permutation[ab + 1], fx, fy - 1, fz - 1), grad(permutation[bb + 1], fx - 1, fy - 1, fz - 1));
            return lerp(w, lerp(v, x00, x10), lerp(v, x01, x11));
        }

        private static double fade(double t) {
            return t * t * t * (t * (t * 6.0 - 15.0) + 10.0);
        }

        private static double lerp(double t, double from, double to) {
            return from + t * (to - from);
        }

        // One of twelve edge gradients (plus four repeats), picked by the hash.
        private static double grad(int hash, double x, double y, double z) {
            int h = hash & 15;
            double u = h < 8 ? x : y;
            double v = h < 4 ? y : h == 12 || h == 14 ? x : z;
            return ((h & 1) == 0 ? u : -u) + ((h & 2) == 0 ? v : -v);
        }
    }
}
