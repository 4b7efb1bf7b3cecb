package unnamed;

import java.util.Random;

public interface Dice {
    /**
     * Every coordinate here has the renderer offset added once, when this interface is
     * initialized. A later change to Renderer.offsetX or offsetY does not move them.
     */
    static final int far_x = Renderer.offsetX;
    static final int far_y = Renderer.offsetY;
    static final int offsetX = far_x;
    static final int offsetY = far_y;
    static final Random random = new Random(System.currentTimeMillis());
    /**
     * Arrays hold flat pairs. An even index is an x with far_x added, and an odd index is a y with
     * far_y added.
     */
    static final int[] spreadX = {0 + far_x, 144 + far_y, 15 + far_x, 148 + far_y, 0 + far_x, 144 + far_y};

    static final int[] depthY = {5 + far_x, 162 + far_y, 24 + far_x, 181 + far_y, 23 + far_x, 181 + far_y, 54 + far_x, 192 + far_y, 25 + far_x, 183 + far_y, 23 + far_x, 189 + far_y, 54 + far_x, 205 + far_y, 25 + far_x, 191 + far_y};

    static final int[] margins = {16 + far_x, 163 + far_y, 2 + far_x, 164 + far_y, 15 + far_x, 163 + far_y, 160 + far_x, 185 + far_y, 87 + far_x, 168 + far_y};
    static final int[] segmentX = {82 + far_x, 162 + far_y, 82 + far_x, 187 + far_y};
    static final int peakX = 126 + far_x;
    static final int peakY = 178 + far_y;
    static final int valleyX = 0 + far_x;
    static final int valleyY = 161 + far_y;
    static final int[] threshold = {0 + far_x, 0 + far_y, 88 + far_x, 2 + far_y, 12 + far_x, 2 + far_y, 160 + far_x, 10 + far_y, 160 + far_x, 12 + far_y};
    static final int GTileX = 0 + far_x;
    static final int GTileY = 0 + far_y;
}
