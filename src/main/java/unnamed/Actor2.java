package unnamed;

import java.util.Random;
import java.util.Vector;

/**
 * A character on the map. facing is the way it faces and the first frame of its row in the sheet:
 * 0 down, 3 up, 6 left, 9 right.
 */
public class Actor2
{
    public static Random random = new Random();
    /**
     * Cell steps for the facings, indexed by facing / 3.
     */
    static final int[] DX = {0, 0, -1, 1};
    static final int[] DY = {1, -1, 0, 0};

    public Scene map;
    public Vector script;
    public int posX;
    public int posY;
    /**
     * Position in pixels from the map's corner; it runs ahead of posX/posY while a move is on.
     */
    public int pixelX;
    public int pixelY;
    public int drawIndex;
    public int facing;
    public int frame;
    public int speed = 2;
    public boolean scripted;
    public boolean moveUpRepeat;
    public boolean moveDownRepeat;
    public boolean moveLeftRepeat;
    public boolean moveRightRepeat;

    public boolean tryMoveUp(boolean block) {
        return moveUpRepeat = start(3, block);
    }

    public boolean tryMoveDown(boolean block) {
        return moveDownRepeat = start(0, block);
    }

    public boolean tryMoveLeft(boolean block) {
        return moveLeftRepeat = start(6, block);
    }

    public boolean tryMoveRight(boolean block) {
        return moveRightRepeat = start(9, block);
    }

    public void moveUp() {
        moveUpRepeat = step();
    }

    public void moveDown() {
        moveDownRepeat = step();
    }

    public void moveLeft() {
        moveLeftRepeat = step();
    }

    public void moveRight() {
        moveRightRepeat = step();
    }

    public void turnUp() {
        facing = frame = 3;
    }

    public void turnDown() {
        facing = frame = 0;
    }

    public void turnLeft() {
        facing = frame = 6;
    }

    public void turnRight() {
        facing = frame = 9;
    }

    /**
     * Marks the cell as taken, so that a blocked move can't enter it.
     */
    public void place(int x, int y) {
        moveTo(x, y, true);
        map.cells[y][x] = 2;
    }

    /**
     * With atOnce set the actor is put on the cell at once; otherwise it walks there, across then
     * down or up, one cell at a time, and stops where a cell blocks it.
     */
    public void moveTo(int x, int y, boolean atOnce) {
        if (atOnce) {
            posX = x;
            posY = y;
            pixelX = x * 16;
            pixelY = y * 16;
            return;
        }
        while ((posX != x || posY != y) && start(posX < x ? 9 : posX > x ? 6 : posY < y ? 0 : 3, true)) {
            while (step()) {
                Engine.instance.refresh();
            }
            Engine.instance.refresh();
        }
    }

    /**
     * Turns to d and tells whether the next cell that way is inside the 11x13 map and, with
     * block, free.
     */
    boolean start(int d, boolean block) {
        facing = frame = d;
        int x = posX + DX[d / 3];
        int y = posY + DY[d / 3];
        return x >= 0 && y >= 0 && x < 11 && y < 13 && (!block || map.cells[y][x] == 0);
    }

    /**
     * Moves speed pixels the way the actor faces; on reaching the next cell it takes that cell
     * and returns false.
     */
    boolean step() {
        int dx = DX[facing / 3];
        int dy = DY[facing / 3];
        pixelX += dx * speed;
        pixelY += dy * speed;
        if ((posX + dx) * 16 * dx + (posY + dy) * 16 * dy > pixelX * dx + pixelY * dy) {
            return true;
        }
        moveTo(posX + dx, posY + dy, true);
        return false;
    }
}
