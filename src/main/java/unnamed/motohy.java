package unnamed;

public class motohy {

    /**
     * Rows 0 to 2 of an 80x64 grid give 49 + column + 3*row, so (100, 70) gives 53. The column is
     * not capped.
     */
    public static int point(int x, int y) {

        int x1 = x / 80;
        int y1 = y / 64;
        if (y1 < 3) {

            return 19 + 30 + x1 + y1 * 3;
        }


        if (y1 == 3) {
            switch (x1) {
                case 0:
                    return 42;
                case 1:
                    return 48;
                case 2:
                    return 35;
                default:
                    break;
            }
        }

        // Reached for rows past 3 and for row 3 past column 2.
        if (x > 120) {
            return -7;
        }
        return -6;

    }
}
