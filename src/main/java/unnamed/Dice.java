/*
 * Shares screen layout constants through an interface: two offsets copied from Renderer, one
 * Random, and fixed coordinate tables that shift every x by offsetX and every y by offsetY.
 */
package unnamed;

import java.util.Random;

public interface Dice {
    static final int offsetX = Renderer.offsetX;
    static final int offsetY = Renderer.offsetY;
    /**
     * Seeded from the clock when the interface initializes, so each run gives a different
     * sequence, and every class that uses it draws from this one generator.
     */
    static final Random random = new Random(System.currentTimeMillis());
    /**
     * Arrays hold flat pairs. An even index is an x with offsetX added, and an odd index is a y with
     * offsetY added.
     */
    static final int[] spreadX = {0 + offsetX, 144 + offsetY, 15 + offsetX, 148 + offsetY, 0 + offsetX, 144 + offsetY};

    static final int[] depthY = {5 + offsetX, 162 + offsetY, 24 + offsetX, 181 + offsetY, 23 + offsetX, 181 + offsetY, 54 + offsetX, 192 + offsetY, 25 + offsetX, 183 + offsetY, 23 + offsetX, 189 + offsetY, 54 + offsetX, 205 + offsetY, 25 + offsetX, 191 + offsetY};

    static final int[] margins = {16 + offsetX, 163 + offsetY, 2 + offsetX, 164 + offsetY, 15 + offsetX, 163 + offsetY, 160 + offsetX, 185 + offsetY, 87 + offsetX, 168 + offsetY};
    static final int[] segmentX = {82 + offsetX, 162 + offsetY, 82 + offsetX, 187 + offsetY};
    /**
     * Single points outside the tables take the same two offsets.
     */
    static final int peakX = 126 + offsetX;
    static final int peakY = 178 + offsetY;
    static final int hudX = 0 + offsetX;
    static final int hudY = 161 + offsetY;
    static final int[] threshold = {0 + offsetX, 0 + offsetY, 88 + offsetX, 2 + offsetY, 12 + offsetX, 2 + offsetY, 160 + offsetX, 10 + offsetY, 160 + offsetX, 12 + offsetY};
    static final int fieldX = 0 + offsetX;
    static final int fieldY = 0 + offsetY;
}
