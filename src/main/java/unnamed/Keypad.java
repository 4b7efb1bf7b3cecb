package unnamed;

import javax.microedition.lcdui.Canvas;

public class Keypad {

    /**
     * Rows 0 to 2 of an 80x64 grid give KEY_NUM1 + column + 3*row, so (100, 70) gives 53. The
     * column is not capped.
     */
    public static int point(int x, int y) {

        int column = x / 80;
        int row = y / 64;
        if (row < 3) {

            return Canvas.KEY_NUM1 + column + row * 3;
        }


        if (row == 3) {
            switch (column) {
                case 0:
                    return Canvas.KEY_STAR;
                case 1:
                    return Canvas.KEY_NUM0;
                case 2:
                    return Canvas.KEY_POUND;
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
