package unnamed;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes /map/1 in the layout Scene reads, and its single-colour placeholder images: the tiles
 * t0 (floor) and t1 (wall), and the 3x4-frame sheets c0 (hero), c1 (villager), c2 (monster).
 */
public class MapGen
{
    static final String TILES = "###########" + "#.........#" + "#....#....#" + "#....#....#"
        + "#.##......#" + "#.........#" + "#.........#" + "#.......#.#" + "#...#...#.#"
        + "#...#.....#" + "#......##.#" + "#.........#" + "###########";

    static void write(File resourcesDir) {
        try {
            File dir = new File(resourcesDir, "map");
            dir.mkdirs();
            int[] colours = {0xFFC8B070, 0xFF606060, 0xFF3050C0, 0xFF40A040, 0xFFC03030};
            for (int i = 0; i < 5; i++) {
                DataGen.png(dir, (i < 2 ? "t" + i : "c" + (i - 2)) + ".png", i < 2 ? 16 : 48, i < 2 ? 16 : 64, colours[i]);
            }
            DataOutputStream o = new DataOutputStream(new FileOutputStream(new File(dir, "1")));
            for (int i = 0; i < 143; i++) {
                o.writeByte(TILES.charAt(i) == '#' ? 1 : 0);
            }
            o.writeByte(7);
            // walks, sheet, x, y, eventId, events
            actor(o, 1, 0, 5, 6, 0, 0); // the hero
            // A walks a square and faces every way, blocked by what stands in its way
            actor(o, 1, 1, 2, 2, 1, 1);
            script(o, 1, true, new int[] {1, 0, 0, 3, 0, 0, 0, 0, 0, 2, 0, 0, 12, 0, 0, 13, 0, 0, 14, 0, 0, 11, 0, 0, 10, 200, 0});
            // B, unblocked: random, toward and away from the hero, on, back, speed 4, home, frame 1
            actor(o, 1, 1, 8, 2, 2, 1);
            script(o, 2, false, new int[] {4, 0, 0, 5, 0, 0, 6, 0, 0, 7, 0, 0, 8, 0, 0, 15, 4, 0, 9, 8, 2, 16, 1, 0});
            // C sends A (eventId 1) one cell right
            actor(o, 1, 1, 8, 4, 3, 1);
            script(o, 1, true, new int[] {3, 0, 0});
            // D puts the hero on (5, 5) and walks him down one cell
            actor(o, 1, 1, 2, 8, 4, 1);
            script(o, -1, true, new int[] {9, 5, 5, 1, 0, 0});
            // E, a monster, starts a battle on troop 1
            actor(o, 0, 2, 9, 6, 5, 1);
            o.writeByte(10);
            o.writeInt(1);
            // F, another monster, starts a battle on troop 2
            actor(o, 0, 2, 5, 11, 6, 1);
            o.writeByte(10);
            o.writeInt(2);
            o.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    static void actor(DataOutputStream o, int walks, int sheet, int x, int y, int eventId, int events) throws IOException {
        o.writeBoolean(walks == 1);
        o.writeByte(sheet);
        o.writeByte(x);
        o.writeByte(y);
        o.writeInt(eventId);
        o.writeByte(events);
    }

    /**
     * acts holds kind, arg1, arg2 triples.
     */
    static void script(DataOutputStream o, int eventId, boolean block, int[] acts) throws IOException {
        o.writeByte(9);
        o.writeByte(acts.length / 3);
        for (int i = 0; i < acts.length; i++) {
            if (i % 3 == 0) {
                o.writeByte(acts[i]);
            } else {
                o.writeShort(acts[i]);
            }
        }
        o.writeInt(eventId);
        o.writeBoolean(false);
        o.writeBoolean(block);
    }
}
