/*
 * Collects fixed layout data for one screen: coordinate points, sizes, counters and colors. Every
 * coordinate is written as a local value plus baseX or baseY, both copied from Renderer's offsets,
 * so shifting the whole layout only takes changing those offsets. Some fields are set by
 * initializers and the rest by the constructor, which runs after all initializers.
 */
package unnamed;

import java.util.Random;

public class Stage
{

    public long seed = 0x21;
    /**
     * Seeded from the current time, so each Stage draws a different sequence.
     */
    public Random random = new Random(System.currentTimeMillis());
    public int tileSize = 64;

    /**
     * Java runs field initializers in declaration order and rejects a plain forward reference, so
     * baseX and baseY have to stay above every field that adds them.
     */
    public int baseX = Renderer.offsetX;
    public int baseY = Renderer.offsetY;
    public int startX = 0 + baseX;
    public int startY = 0 + baseY;
    /**
     * Two points, each an {x, y} row.
     */
    public int[][] anchors =
    {
        {37 + baseX, 78 + baseY},
        {69 + baseX, 87 + baseY}
    };

    public int emptyPoint = -6;
    public int rowSpacing = 52;

    /**
     * Flat x, y pairs, twelve points in all; an even index is an x and the next odd index its y.
     */
    public int[] cursorPoints =
    {
        11 + baseX, 23 + baseY, 61 + baseX, 23 + baseY, 61 + baseX, 27 + baseY, 87 + baseX, 38 + baseY, 120 + baseX, 38 + baseY, 62 + baseX, 47 + baseY, 87 + baseX, 54 + baseY, 120 + baseX, 54 + baseY, 62 + baseX, 63 + baseY, 155 + baseX, 31 + baseY, 167 + baseX, 47 + baseY, 167 + baseX, 60 + baseY
    };

    public int[] directions =
    {
        -1, 0, 1
    };
    public int[] doorPoints =
    {
        115 + baseX, 178 + baseY, 166 + baseX, 183 + baseY
    };

    public int[] switchPoints =
    {
        42 + baseX, 72 + baseY, 106 + baseX, 72 + baseY
    };
    public int[][] gatePoints =
    {
        {44 + baseX, 72 + baseY, 52 + baseX, 72 + baseY},
        {108 + baseX, 72 + baseY, 116 + baseX, 72 + baseY}
    };
    public int[] wallPoints =
    {
        9 + baseX, 83 + baseY, 25 + baseX, 81 + baseY, 80 + baseX, 73 + baseY, 80 + baseX, 71 + baseY, 80 + baseX, 184 + baseY, 80 + baseX, 186 + baseY
    };

    public int cellWidth = 82;
    public int cellHeight = 18;
    public int[] leftSlots;
    public int[] rightSlots;

    public int pieceWidth;
    public int pieceHeight;
    public int pieceCount;
    public int[][] zones;
    public int markerX;
    public int markerY;
    public int boardX;
    public int boardY;
    public int selected;
    public int maxLives;
    public int[] pegPoints;
    public int cornerX;
    public int cornerY;
    public int arrowX;
    public int arrowY;
    public int[] tickPoints;
    public int frameDelay;
    public int knobX;
    public int knobY;
    public int speed;
    public int lives;
    public int shadowColor;
    public int hitCount;
    public int lightColor;
    public int midColor;
    public int darkColor;
    public int accentColor;
    public int timer;
    public String[] names;
    public String[] descriptions;
    public int[] levelOrder;
    public String[] tips;
    public String[] credits;
    public int[] doorFramePoints;
    public int[] titlePoints;
    public int[] footPoints;

    /**
     * Runs after the field initializers, so baseX and baseY are already set when the arrays below
     * add them.
     */
    public Stage()
    {
        int[] xBuffer =
        {
            0, 0, 0
        };
        int[] yBuffer =
        {
            0, 0, 0
        };

        // Ten points: the first stands apart and the other nine share x 55 with y rising by 13
        // from 81 to 185.
        this.leftSlots = new int[]
        {
            7 + baseX, 78 + baseY, 55 + baseX, 81 + baseY, 55 + baseX, 94 + baseY, 55 + baseX, 107 + baseY, 55 + baseX, 120 + baseY, 55 + baseX, 133 + baseY, 55 + baseX, 146 + baseY, 55 + baseX, 159 + baseY, 55 + baseX, 172 + baseY, 55 + baseX, 185 + baseY
        };
        this.rightSlots = new int[]
        {
            10 + baseX, 70 + baseY, 11 + baseX, 73 + baseY, 26 + baseX, 72 + baseY, 1 + baseX, 74 + baseY, 6 + baseX, 182 + baseY, 157 + baseX, 167 + baseY, 159 + baseX, 87 + baseY, 159 + baseX, 167 + baseY
        };
        this.pieceWidth = 75;
        this.pieceHeight = 18;
        this.pieceCount = 5;

        // Each row holds a shifted x, a shifted y and a third value that takes no offset.
        this.zones = new int[][]
        {
            {77 + baseX, 80 + baseY, 18}, {93 + baseX, 79 + baseY, 18}
        };
        this.markerX = 4 + baseX;
        this.markerY = 22 + baseY;
        this.boardX = 42 + baseX;
        this.boardY = 27 + baseY;

        this.selected = 0;
        this.maxLives = 4;

        // Same layout as a zones row: shifted x and y, then an unshifted third value.
        this.pegPoints = new int[]
        {
            15 + baseX, 4 + baseY, 31
        };
        this.cornerX = 60 + baseX;
        this.cornerY = 94 + baseY;
        this.arrowX = 4 + baseX;
        this.arrowY = 85 + baseY;
        this.tickPoints = new int[]
        {
            4 + baseX, 82 + baseY, 21 + baseX, 85 + baseY, 35 + baseX, 84 + baseY
        };
        this.frameDelay = 18;
        this.knobX = 6 + baseX;
        this.knobY = 182 + baseY;
        int[] sizePair =
        {
            11, 12
        };

        this.speed = 2;
        this.lives = 5;

        // 0x88571F0F exceeds Integer.MAX_VALUE, so Java stores it as a negative int; it is also
        // the only color here with a nonzero top byte.
        this.shadowColor = 0x88571F0F;
        this.hitCount = 0;
        this.lightColor = 0x00FFF179;
        this.midColor = 0x00D8DDE0;
        this.darkColor = 0x00B8B8B8;
        this.accentColor = 0x00FFA800;
        this.timer = 0;
        // Eleven x, y pairs, each shifted like the fields above.
        this.doorFramePoints = new int[]
        {
            41 + baseX, 51 + baseY, 115 + baseX, 51 + baseY, 100 + baseX, 54 + baseY, 4 + baseX, 52 + baseY, 4 + baseX, 40 + baseY, 24 + baseX, 60 + baseY, 88 + baseX, 60 + baseY, 88 + baseX, 20 + baseY, 83 + baseX, 46 + baseY, 83 + baseX, 176 + baseY, 121 + baseX, 76 + baseY
        };

        // Five x, y pairs.
        this.titlePoints = new int[]
        {
            4 + baseX, 35 + baseY, 26 + baseX, 38 + baseY, 41 + baseX, 37 + baseY, 160 + baseX, 38 + baseY, 6 + baseX, 39 + baseY
        };
        this.footPoints = new int[]
        {
            115 + baseX, 85 + baseY, 115 + baseX, 148 + baseY
        };
    }

}
