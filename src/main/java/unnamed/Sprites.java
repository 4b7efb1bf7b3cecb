/*
 * Holds program-wide flags plus per-object settings and per-tile byte data. Static fields are
 * shared by the whole program, while each Sprites object keeps its own character settings, unlock
 * flags, scores and one byte array per tile id. tileOrder lists the tile ids, getBuffer turns an
 * id into its matching array, and getAnimation builds an Animation object for an index from a
 * fixed table.
 */
package unnamed;

public final class Sprites
{

    /**
     * Static fields are shared by every Sprites instance and can be changed from anywhere; only
     * timeLimit and soundOn start with non-default values, the flags below begin false and the two
     * strings begin null, so reading the names before they are set needs a null check.
     */
    public static int timeLimit = 90000;
    public static boolean soundOn = true;
    public static boolean paused;
    public static boolean gameOver;
    public static boolean won;
    public static String playerName;
    public static String saveName;
    public static boolean debug;
    public static boolean muted;
    /**
     * Instance fields below start fresh for each new Sprites object, so values set on one object
     * do not appear on another.
     */
    public String characterImage = "character01005.png";
    /**
     * startLevel, maxHealth, moveSpeed, jumpHeight and fireRate are bytes, so any value stored in
     * them must stay within -128 to 127.
     */
    public byte startLevel = 1;
    public int spawnDelay = 61;
    public byte maxHealth = 5;
    public byte moveSpeed = 5;
    public byte jumpHeight = 4;
    public byte fireRate = 4;
    /**
     * All 40 entries start false, and scores starts as three zeros.
     */
    public boolean[] unlocked = new boolean[40];
    /**
     * Starts as an empty array rather than null, so length checks and loops work before anything
     * is assigned.
     */
    public int[] spawnQueue = new int[0];
    public int[] scores = new int[3];
    /**
     * Holds 74 tile ids; each has a case in getBuffer except 1, the first entry, for which
     * getBuffer returns null.
     */
    public short[] tileOrder =
    {
        1, 63, 69, 81, 83, 84, 85, 2, 55, 56, 57, 58, 3, 4, 9, 59, 60, 61, 65, 67, 5, 64, 66, 68,
        74, 75, 76, 77, 78, 79, 6, 10, 11, 80, 82, 7, 16, 17, 18, 46, 71, 72, 19, 62, 21, 22, 23,
        24, 25, 26, 27, 28, 29, 30, 73, 53, 8, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 52, 54
    };

    /**
     * Looks an id up in a switch and hands back the field itself, not a copy, so writing into the
     * returned array changes this object's data. Each array is zero-filled when the object is
     * built, and sizes differ per id, from 1 byte for id 63 up to 50 for id 43.
     */
    public final byte[] getBuffer(int id)
    {
        switch (id)
        {
            // Cases follow the order of tileOrder with 1 skipped, so the two lists can be compared
            // entry by entry.
            case 63:
                return buffer63;
            case 69:
                return buffer69;
            case 81:
                return buffer81;
            case 83:
                return buffer83;
            case 84:
                return buffer84;
            case 85:
                return buffer85;
            case 2:
                return buffer2;
            case 55:
                return buffer55;
            case 56:
                return buffer56;
            case 57:
                return buffer57;
            case 58:
                return buffer58;
            case 3:
                return buffer3;
            case 4:
                return buffer4;
            case 9:
                return buffer9;
            case 59:
                return buffer59;
            case 60:
                return buffer60;
            case 61:
                return buffer61;
            case 65:
                return buffer65;
            case 67:
                return buffer67;
            case 5:
                return buffer5;
            case 64:
                return buffer64;
            case 66:
                return buffer66;
            case 68:
                return buffer68;
            case 74:
                return buffer74;
            case 75:
                return buffer75;
            case 76:
                return buffer76;
            case 77:
                return buffer77;
            case 78:
                return buffer78;
            case 79:
                return buffer79;
            case 6:
                return buffer6;
            case 10:
                return buffer10;
            case 11:
                return buffer11;
            case 80:
                return buffer80;
            case 82:
                return buffer82;
            case 7:
                return buffer7;
            case 16:
                return buffer16;
            case 17:
                return buffer17;
            case 18:
                return buffer18;
            case 46:
                return buffer46;
            case 71:
                return buffer71;
            case 72:
                return buffer72;
            case 19:
                return buffer19;
            case 62:
                return buffer62;
            case 21:
                return buffer21;
            case 22:
                return buffer22;
            case 23:
                return buffer23;
            case 24:
                return buffer24;
            case 25:
                return buffer25;
            case 26:
                return buffer26;
            case 27:
                return buffer27;
            case 28:
                return buffer28;
            case 29:
                return buffer29;
            case 30:
                return buffer30;
            case 73:
                return buffer73;
            case 53:
                return buffer53;
            case 8:
                return buffer8;
            case 31:
                return buffer31;
            case 32:
                return buffer32;
            case 33:
                return buffer33;
            case 34:
                return buffer34;
            case 35:
                return buffer35;
            case 36:
                return buffer36;
            case 37:
                return buffer37;
            case 38:
                return buffer38;
            case 39:
                return buffer39;
            case 40:
                return buffer40;
            case 41:
                return buffer41;
            case 42:
                return buffer42;
            case 43:
                return buffer43;
            case 44:
                return buffer44;
            case 45:
                return buffer45;
            case 52:
                return buffer52;
            case 54:
                return buffer54;
        }
        // Reached for 1 and for any id not listed, including negatives and values past the largest
        // case; callers get null rather than an exception.
        return null;
    }
    /**
     * One array per tile id, named after the id; its length is fixed here, so the data for an id
     * cannot grow past it without replacing the field.
     */
    public byte[] buffer63 = new byte[1];
    public byte[] buffer69 = new byte[1];
    public byte[] buffer81 = new byte[1];
    public byte[] buffer83 = new byte[1];
    public byte[] buffer84 = new byte[4];
    public byte[] buffer85 = new byte[1];
    public byte[] buffer2 = new byte[22];
    public byte[] buffer55 = new byte[5];
    public byte[] buffer56 = new byte[5];
    public byte[] buffer57 = new byte[6];
    public byte[] buffer58 = new byte[5];
    public byte[] buffer3 = new byte[20];
    public byte[] buffer4 = new byte[20];
    public byte[] buffer9 = new byte[17];
    public byte[] buffer59 = new byte[8];
    public byte[] buffer60 = new byte[10];
    public byte[] buffer61 = new byte[11];
    public byte[] buffer65 = new byte[14];
    public byte[] buffer67 = new byte[5];
    public byte[] buffer5 = new byte[10];
    public byte[] buffer64 = new byte[11];
    public byte[] buffer66 = new byte[13];
    public byte[] buffer68 = new byte[4];
    public byte[] buffer74 = new byte[21];
    public byte[] buffer75 = new byte[16];
    public byte[] buffer76 = new byte[5];
    public byte[] buffer77 = new byte[17];
    public byte[] buffer78 = new byte[17];
    public byte[] buffer79 = new byte[7];
    public byte[] buffer6 = new byte[24];
    public byte[] buffer10 = new byte[21];
    public byte[] buffer11 = new byte[7];
    public byte[] buffer80 = new byte[4];
    public byte[] buffer82 = new byte[2];
    public byte[] buffer7 = new byte[8];
    public byte[] buffer16 = new byte[8];
    public byte[] buffer17 = new byte[17];
    public byte[] buffer18 = new byte[9];
    public byte[] buffer46 = new byte[11];
    public byte[] buffer71 = new byte[10];
    public byte[] buffer72 = new byte[4];
    public byte[] buffer19 = new byte[23];
    public byte[] buffer62 = new byte[9];
    public byte[] buffer21 = new byte[15];
    public byte[] buffer22 = new byte[16];
    public byte[] buffer23 = new byte[11];
    public byte[] buffer24 = new byte[17];
    public byte[] buffer25 = new byte[12];
    public byte[] buffer26 = new byte[10];
    public byte[] buffer27 = new byte[21];
    public byte[] buffer28 = new byte[19];
    public byte[] buffer29 = new byte[8];
    public byte[] buffer30 = new byte[4];
    public byte[] buffer73 = new byte[6];
    public byte[] buffer53 = new byte[10];
    public byte[] buffer8 = new byte[4];
    public byte[] buffer31 = new byte[9];
    public byte[] buffer32 = new byte[9];
    public byte[] buffer33 = new byte[10];
    public byte[] buffer34 = new byte[22];
    public byte[] buffer35 = new byte[28];
    public byte[] buffer36 = new byte[11];
    public byte[] buffer37 = new byte[10];
    public byte[] buffer38 = new byte[9];
    public byte[] buffer39 = new byte[28];
    public byte[] buffer40 = new byte[33];
    public byte[] buffer41 = new byte[34];
    public byte[] buffer42 = new byte[37];
    public byte[] buffer43 = new byte[50];
    public byte[] buffer44 = new byte[47];
    public byte[] buffer45 = new byte[10];
    public byte[] buffer52 = new byte[2];
    public byte[] buffer54 = new byte[7];

    /**
     * Builds a new Animation on every call, so each caller owns its own object and the same index
     * twice gives two separate objects. Only indexes 1 to 16 have entries.
     */
    public static Animation getAnimation(int index)
    {
        switch (index)
        {
            // Each entry passes an image name, three ints and an int array; in every case the
            // array length equals the fourth int, for example 5 values for index 1 and 10 for
            // index 9.
            case 1:
                return new Animation("aniamtion01008.png", 1, 2, 5, new int[]
                {
                    50, 50, 50, 50, 50
                });
            case 2:
                return new Animation("aniamtion01009.png", 2, 2, 5, new int[]
                {
                    50, 50, 70, 90, 100
                });
            case 3:
                return new Animation("animation00001.png", 0, 1, 4, new int[]
                {
                    30, 50, 70, 90
                });
            case 4:
                return new Animation("animation00002.png", 1, 2, 5, new int[]
                {
                    50, 70, 90, 120, 120
                });
            case 5:
                return new Animation("animation00003.png", 1, 4, 3, new int[]
                {
                    90, 90, 90
                });
            case 6:
                return new Animation("animation00004.png", 1, 4, 3, new int[]
                {
                    90, 90, 90
                });
            case 7:
                return new Animation("animation00005.png", 1, 3, 4, new int[]
                {
                    70, 90, 100, 30
                });
            case 8:
                return new Animation("animation01011.png", 1, 2, 4, new int[]
                {
                    50, 70, 90, 100
                });
            // Index 9 has the longest array in the table, ten values.
            case 9:
                return new Animation("animation01016.png", 1, 2, 10, new int[]
                {
                    50, 70, 70, 90, 50, 50, 110, 110, 130, 130
                });
            // Indexes 10 to 16 share the same ints 0, 2, 5 and the same five-value array, and
            // differ only in the image name.
            case 10:
                return new Animation("animation13002.png", 0, 2, 5, new int[]
                {
                    70, 70, 90, 1000, 50
                });
            case 11:
                return new Animation("animation13003.png", 0, 2, 5, new int[]
                {
                    70, 70, 90, 1000, 50
                });
            case 12:
                return new Animation("animation13004.png", 0, 2, 5, new int[]
                {
                    70, 70, 90, 1000, 50
                });
            case 13:
                return new Animation("animation13006.png", 0, 2, 5, new int[]
                {
                    70, 70, 90, 1000, 50
                });
            case 14:
                return new Animation("animation13007.png", 0, 2, 5, new int[]
                {
                    70, 70, 90, 1000, 50
                });
            case 15:
                return new Animation("animation13012.png", 0, 2, 5, new int[]
                {
                    70, 70, 90, 1000, 50
                });
            case 16:
                return new Animation("animation13013.png", 0, 2, 5, new int[]
                {
                    70, 70, 90, 1000, 50
                });
        }
        // Index 0, negatives and values above 16 land here.
        return null;
    }

    /**
     * Static and not final, so any code can change it for every user of Sprites.
     */
    public static int maxIndex = 76;
}
