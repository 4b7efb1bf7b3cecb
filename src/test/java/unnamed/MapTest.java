/*
 * JUnit tests that start a game on the emulated device before each test and build an Engine on the
 * map MapGen writes. They drive it through FIRE, pointer and key input and check actor positions,
 * facings and the scene's cell grid. Further tests cover the pointer-to-keypad grid and check that
 * DataGen reproduces every shipped resource file byte for byte.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;
import javax.microedition.lcdui.game.GameCanvas;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class MapTest
{
    Engine e;

    @Before
    public void map() {
        Emu.game(); // images load through the current MIDlet's class
        e = new Engine();
    }

    /**
     * The index follows MapGen's write order: 0 is the hero, 1 is A, 3 is C and 5 is E.
     */
    Actor2 actor(int i) {
        return (Actor2) e.scene.actors.elementAt(i);
    }

    /** Moves the hero to (x, y), facing d, as the map loop leaves him. */
    void hero(int x, int y, int d) {
        // cells is indexed [y][x] and reads 2 where a character stands; the hero's old cell is
        // cleared first so it is not left occupied.
        e.scene.cells[e.hero.posY][e.hero.posX] = 0;
        e.hero.place(x, y);
        e.hero.facing = d;
    }

    @Test
    public void fireRunsTheFacedCharactersScript() {
        Actor2 a = actor(1);
        hero(2, 1, 0);
        // Putting a 1 at (3, 3) blocks A's move to the right.
        e.scene.cells[3][3] = 1;
        e.input(GameCanvas.FIRE_PRESSED);
        // down, right (blocked), up, left, then the four facings
        assertEquals(1, a.posX);
        assertEquals(2, a.posY);
        assertEquals(3, a.facing);
        assertEquals(0, e.scene.cells[2][2]);
        assertEquals(2, e.scene.cells[2][1]);
    }

    @Test
    public void scriptsMoveAnotherCharacterAndTheHero() {
        // Facing 3 points toward C above at (8, 4); C's script moves A from (2, 2) to (3, 2) and
        // leaves C at x 8.
        hero(8, 5, 3);
        e.input(GameCanvas.FIRE_PRESSED);
        assertEquals(3, actor(1).posX);
        assertEquals(8, actor(3).posX);
        // D stands below at (2, 8); its script puts the hero on (5, 5) and moves him down to (5,
        // 6), clearing his old cell (2, 7).
        hero(2, 7, 0);
        e.input(GameCanvas.FIRE_PRESSED);
        assertEquals(5, e.hero.posX);
        assertEquals(6, e.hero.posY);
        assertEquals(0, e.scene.cells[7][2]);
        assertEquals(2, e.scene.cells[6][5]);
    }

    @Test
    public void monsterStartsABattleOnTroop1() {
        // Actor 5 is E, whose only script entry is MapGen's type 10 with troop id 1.
        Event b = (Event) actor(5).script.elementAt(0);
        assertEquals(10, b.type);
        assertEquals(1, ((BattleEvent) b).troopId);
    }

    @Test
    public void clickActsAsKey() {
        // The first read clears any state already pending.
        e.getKeyStates();
        // A press at (100, 70) falls on keypad '5', read once as FIRE and then 0.
        e.pointerPressed(100, 70);
        assertEquals(GameCanvas.FIRE_PRESSED, e.getKeyStates());
        assertEquals(0, e.getKeyStates());
        // A press at (100, 10) falls on keypad '2'; the hero starts at (5, 6) and moves up to row
        // 5, facing 3.
        e.pointerPressed(100, 10);
        e.input(e.getKeyStates());
        assertEquals(5, e.hero.posY);
        assertEquals(3, e.hero.facing);
    }

    @Test
    public void heldKeyCountsOnce() {
        // As the host does on a press: the canvas's key state, then keyPressed.
        MIDletBridge.getGameCanvasKeyAccess(e).recordKeyPressed(e, GameCanvas.DOWN);
        e.keyPressed(e.getKeyCode(GameCanvas.DOWN));
        // A held key is reported on the first read only.
        assertEquals(GameCanvas.DOWN_PRESSED, e.getKeyStates());
        assertEquals(0, e.getKeyStates()); // still held
    }

    @Test
    public void movementRules() {
        Actor2 h = e.hero;
        hero(2, 3, 0);
        // A at (2, 2) blocks the move, yet the facing still turns to 3.
        assertFalse(h.tryMoveUp(true)); // A stands there
        assertEquals(3, h.facing);
        hero(1, 1, 0);
        assertFalse(h.tryMoveLeft(true)); // wall
        // With false the move succeeds onto row 0, which is all wall.
        assertTrue(h.tryMoveUp(false)); // block off
        ScriptEvent.repeatMoveUp(h);
        assertEquals(0, h.posY);
        assertFalse(h.moveUpRepeat);
        // Row 0 is the map edge, so this move fails even with false.
        assertFalse(h.tryMoveUp(false)); // map edge
        h.moveTo(1, 1, true);
        assertEquals(1, h.posY);
        h.moveTo(4, 3, false);
        assertEquals(4, h.posX);
        assertEquals(3, h.posY);
        // TILES row 3 is "#....#....#", so (5, 3) is a wall and the walk stops at x 4.
        h.moveTo(6, 3, false); // wall at (5, 3)
        assertEquals(4, h.posX);
    }

    @Test
    public void pointGrid() {
        assertEquals('1', Keypad.point(10, 10));
        assertEquals('5', Keypad.point(100, 70));
        assertEquals('9', Keypad.point(239, 190));
        assertEquals('*', Keypad.point(10, 200));
        assertEquals('0', Keypad.point(100, 200));
        assertEquals('#', Keypad.point(200, 200));
        // Presses in the bottom band return the negative codes -6 and -7 rather than characters.
        assertEquals(-6, Keypad.point(10, 300));
        assertEquals(-7, Keypad.point(200, 300));
    }

    @Test
    public void generatorReproducesTheShippedData() throws Exception {
        File dir = Files.createTempDirectory("data").toFile();
        // The files are generated into a fresh temporary folder so the shipped ones are left
        // untouched.
        DataGen.write(dir);
        Path shipped = new File("src/main/resources").toPath();
        try (Stream<Path> files = Files.walk(shipped)) {
            // The check runs over the shipped files, so each one needs a generated counterpart
            // with equal bytes; casting the method reference to Iterable lets a for-each loop walk
            // the stream.
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                assertArrayEquals(f.toString(), Files.readAllBytes(f), Files.readAllBytes(dir.toPath().resolve(shipped.relativize(f))));
            }
        }
    }
}
