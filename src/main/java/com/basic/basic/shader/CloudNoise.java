/*
 * Builds a seeded, repeating 64-voxel cloud noise volume and lays it out as one RGBA byte atlas.
 * generate draws five Worley volumes and a Perlin permutation from a single Random. It mixes
 * Perlin and Worley fBm per voxel into four byte volumes, then copies each z layer into its tile
 * with wrapped borders. Every noise source repeats at the volume edge, and the same seed yields
 * the same bytes as long as the draw order stays unchanged.
 */
package com.basic.basic.shader;

/**
 * Prozedurale, kachelbare Wolkenrauschtextur: R = Perlin-Worley-Basis, G/B/A = Worley-fBm in drei Frequenzstufen.
 * Die 64 Schichten des Volumens liegen als Kacheln mit je einem Voxel umlaufendem Wiederholungsrand in einem
 * 2D-Atlas.
 */
public final class CloudNoise {

    /** Kantenlänge eines Volumens; 64³ Bytes pro Kanal. */
    public static final int SIZE = 64;
    /** Kantenlänge je Kachel: 64 Voxel plus auf jeder Seite ein Voxel wiederholter Rand. */
    public static final int TILE = SIZE + 2;
    public static final int TILES_PER_ROW = 8;
    /**
     * 528 = 66 × 8; 64 layers at 8 per row fill exactly 8 rows, so the atlas is square and holds
     * 528 × 528 × 4 = 1,115,136 bytes.
     */
    public static final int TEX_SIZE = TILE * TILES_PER_ROW;

    private CloudNoise() {
    }

    /**
     * @return {@link #TEX_SIZE}² RGBA-Bytes row-major; R = Perlin-Worley, G/B/A = Worley-fBm aus 4/8/16,
     * 8/16/32 und 16/32/64 Zellen.
     */
    public static byte[] generate(long seed) {
        // All noise comes from this one Random in a fixed order, the five Worley point sets and
        // then the permutation, so reordering or adding a draw changes every later value for the
        // same seed.
        java.util.Random random = new java.util.Random(seed);
        float[] worley4 = worley(4, random);
        float[] worley8 = worley(8, random);
        float[] worley16 = worley(16, random);
        float[] worley32 = worley(32, random);
        float[] worley64 = worley(64, random);
        int[] perm = permutation(random);
        int volume = SIZE * SIZE * SIZE;
        byte[] cloud = new byte[volume];
        byte[] g = new byte[volume];
        byte[] b = new byte[volume];
        byte[] a = new byte[volume];
        for (int z = 0; z < SIZE; z++) {
            for (int y = 0; y < SIZE; y++) {
                for (int x = 0; x < SIZE; x++) {
                    int idx = (z * SIZE + y) * SIZE + x;
                    float u = (x + 0.5F) / SIZE;
                    float v = (y + 0.5F) / SIZE;
                    float w = (z + 0.5F) / SIZE;
                    float pn = 0.0F;
                    float amp = 1.0F;
                    float sum = 0.0F;
                    for (int o = 0; o < 4; o++) {
                        // Octaves use 4, 8, 16 and 32 cells with weights 1, 0.5, 0.25 and 0.125;
                        // passing f as the period keeps each octave repeating, because u·f spans
                        // exactly [0, f).
                        int f = 4 << o;
                        pn += amp * perlin(u * f, v * f, w * f, f, perm);
                        sum += amp;
                        amp *= 0.5F;
                    }
                    // Dividing by the weight sum 1.875 normalises the mix before mapping it
                    // roughly from [-1, 1] to [0, 1]; the next line raises contrast around 0.5, so
                    // 0.75 becomes 0.25·1.6 + 0.5 = 0.9.
                    pn = clamp01(pn / sum * 0.5F + 0.5F);
                    pn = clamp01((pn - 0.5F) * 1.6F + 0.5F);
                    // The weights sum to 1, so each fBm stays in [0, 1] like its Worley inputs.
                    float gFbm = worley4[idx] * 0.625F + worley8[idx] * 0.25F + worley16[idx] * 0.125F;
                    float bFbm = worley8[idx] * 0.625F + worley16[idx] * 0.25F + worley32[idx] * 0.125F;
                    float aFbm = worley16[idx] * 0.625F + worley32[idx] * 0.25F + worley64[idx] * 0.125F;
                    // Fills the room above gFbm with Perlin, so the result is never below gFbm:
                    // gFbm 0.5 with pn 0.4 gives 0.5 + 0.4·0.5 = 0.7.
                    float base = gFbm + pn * (1.0F - gFbm);
                    cloud[idx] = toByte(base);
                    g[idx] = toByte(gFbm);
                    b[idx] = toByte(bFbm);
                    a[idx] = toByte(aFbm);
                }
            }
        }
        byte[] out = new byte[TEX_SIZE * TEX_SIZE * 4];
        for (int z = 0; z < SIZE; z++) {
            // Layer z sits at column z % 8 and row z / 8; z = 10 starts at pixel (132, 66).
            int tileX = (z % TILES_PER_ROW) * TILE;
            int tileY = (z / TILES_PER_ROW) * TILE;
            for (int yy = 0; yy < TILE; yy++) {
                // The one-voxel shift makes the border rows and columns copy the opposite edge: yy
                // = 0 reads row 63, and yy = 65 reads row 0.
                int sy = Math.floorMod(yy - 1, SIZE);
                for (int xx = 0; xx < TILE; xx++) {
                    int sx = Math.floorMod(xx - 1, SIZE);
                    int src = (z * SIZE + sy) * SIZE + sx;
                    int dst = ((tileY + yy) * TEX_SIZE + tileX + xx) * 4;
                    out[dst] = cloud[src];
                    out[dst + 1] = g[src];
                    out[dst + 2] = b[src];
                    out[dst + 3] = a[src];
                }
            }
        }
        return out;
    }

    /** Kachelbares Worley F1, invertiert: 1,0 am Merkmalspunkt, fällt mit dem Abstand zum nächsten Punkt. */
    private static float[] worley(int n, java.util.Random random) {
        // Each of the n³ cells gets one offset in [0, 1) per axis; n = 64 needs 786,432 floats.
        float[] points = new float[n * n * n * 3];
        for (int i = 0; i < points.length; i++) {
            points[i] = random.nextFloat();
        }
        float[] f1 = new float[SIZE * SIZE * SIZE];
        for (int z = 0; z < SIZE; z++) {
            for (int y = 0; y < SIZE; y++) {
                for (int x = 0; x < SIZE; x++) {
                    float u = (x + 0.5F) / SIZE * n;
                    float v = (y + 0.5F) / SIZE * n;
                    float w = (z + 0.5F) / SIZE * n;
                    int cx = (int) Math.floor(u);
                    int cy = (int) Math.floor(v);
                    int cz = (int) Math.floor(w);
                    float best = Float.MAX_VALUE;
                    // A point two or more cells away along any axis is more than 1 away, and every
                    // distance of 1 or more maps to 0 below, so searching only the 3×3×3
                    // neighbourhood cannot change the result.
                    for (int dz = -1; dz <= 1; dz++) {
                        for (int dy = -1; dy <= 1; dy++) {
                            for (int dx = -1; dx <= 1; dx++) {
                                int ix = cx + dx;
                                int iy = cy + dy;
                                int iz = cz + dz;
                                // Only the lookup wraps, while the distance uses the unwrapped ix,
                                // iy and iz, so a point across the seam is measured at its
                                // neighbouring position and the volume repeats.
                                int gx = Math.floorMod(ix, n);
                                int gy = Math.floorMod(iy, n);
                                int gz = Math.floorMod(iz, n);
                                int base = ((gz * n + gy) * n + gx) * 3;
                                float dpx = ix + points[base] - u;
                                float dpy = iy + points[base + 1] - v;
                                float dpz = iz + points[base + 2] - w;
                                float d = dpx * dpx + dpy * dpy + dpz * dpz;
                                if (d < best) {
                                    best = d;
                                }
                            }
                        }
                    }
                    // best holds a squared distance, so the root is taken once here; a distance of
                    // 0.3 cells stores 0.7.
                    f1[(z * SIZE + y) * SIZE + x] = 1.0F - clamp01((float) Math.sqrt(best));
                }
            }
        }
        return f1;
    }

    /** Perlin-Rauschen, das sich mit der Periode {@code period} wiederholt (kachelbar). */
    private static float perlin(float u, float v, float w, int period, int[] perm) {
        int x0 = (int) Math.floor(u);
        int y0 = (int) Math.floor(v);
        int z0 = (int) Math.floor(w);
        float fx = u - x0;
        float fy = v - y0;
        float fz = w - z0;
        int gx0 = Math.floorMod(x0, period);
        int gy0 = Math.floorMod(y0, period);
        int gz0 = Math.floorMod(z0, period);
        // Wrapping the upper corner makes lattice point `period` equal to point 0; with period 4,
        // gx0 = 3 gives gx1 = 0.
        int gx1 = (gx0 + 1) % period;
        int gy1 = (gy0 + 1) % period;
        int gz1 = (gz0 + 1) % period;
        float fadeX = fade(fx);
        float fadeY = fade(fy);
        float fadeZ = fade(fz);
        float a = lerp(fadeX, grad(hash(perm, gx0, gy0, gz0), fx, fy, fz), grad(hash(perm, gx1, gy0, gz0), fx - 1.0F, fy, fz));
        float b = lerp(fadeX, grad(hash(perm, gx0, gy1, gz0), fx, fy - 1.0F, fz), grad(hash(perm, gx1, gy1, gz0), fx - 1.0F, fy - 1.0F, fz));
        float c = lerp(fadeX, grad(hash(perm, gx0, gy0, gz1), fx, fy, fz - 1.0F), grad(hash(perm, gx1, gy0, gz1), fx - 1.0F, fy, fz - 1.0F));
        float d = lerp(fadeX, grad(hash(perm, gx0, gy1, gz1), fx, fy - 1.0F, fz - 1.0F), grad(hash(perm, gx1, gy1, gz1), fx - 1.0F, fy - 1.0F, fz - 1.0F));
        return lerp(fadeZ, lerp(fadeY, a, b), lerp(fadeY, c, d));
    }

    private static int hash(int[] perm, int x, int y, int z) {
        // Addition binds tighter than &, so each step masks (perm[...] + y) into 0..255 and the
        // 256-entry table suffices.
        return perm[perm[perm[x & 255] + y & 255] + z & 255];
    }

    private static int[] permutation(java.util.Random random) {
        int[] p = new int[256];
        for (int i = 0; i < 256; i++) {
            p[i] = i;
        }
        for (int i = 255; i > 0; i--) {
            int j = random.nextInt(i + 1);
            int tmp = p[i];
            p[i] = p[j];
            p[j] = tmp;
        }
        return p;
    }

    private static float grad(int hash, float x, float y, float z) {
        // The low four bits pick one of twelve cube-edge gradients, with 12 to 15 repeating four
        // of them, and return that gradient's dot product with the offset.
        int h = hash & 15;
        float u = h < 8 ? x : y;
        float v = h < 4 ? y : h == 12 || h == 14 ? x : z;
        return ((h & 1) == 0 ? u : -u) + ((h & 2) == 0 ? v : -v);
    }

    private static float fade(float t) {
        // 6t^5 − 15t^4 + 10t^3 is 0 at 0 and 1 at 1, with flat first and second derivatives at
        // both ends, so neighbouring cells join smoothly.
        return t * t * t * (t * (t * 6.0F - 15.0F) + 10.0F);
    }

    private static float lerp(float t, float a, float b) {
        return a + t * (b - a);
    }

    private static float clamp01(float v) {
        return v < 0.0F ? 0.0F : (v > 1.0F ? 1.0F : v);
    }

    private static byte toByte(float v) {
        // Clamping first makes out-of-range values saturate instead of wrapping in the cast; 0.5
        // gives round(127.5) = 128, stored as bit pattern 0x80.
        return (byte) Math.round(clamp01(v) * 255.0F);
    }
}
