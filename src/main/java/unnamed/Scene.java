package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A map of 11 x 13 cells of 16x16 pixels, read from /map/<id>: the 143 tile bytes row by row
 * (0 floor, 1 wall), then a count of actors and for each one whether it walks with step frames,
 * its sheet number (/map/c<n>.png), x, y, its eventId as an int, and its count of events, each a
 * type byte then the event. A ScriptEvent is its count of actions (kind byte, arg1 and arg2
 * shorts) then its own fields; a BattleEvent is its troopId. The first actor is the hero.
 */
public class Scene
{
    /**
     * cells[y][x]: 0 free, 1 wall, 2 a standing actor.
     */
    public int[][] cells = new int[13][11];
    public byte[] tiles = new byte[143];
    public Image[] tileImages = new Image[2];
    public Vector triggers = new Vector();
    public Vector actors = new Vector();

    public Scene(int id) {
        try {
            DataInputStream is = new DataInputStream(getClass().getResourceAsStream("/map/" + id));
            tileImages[0] = Image.createImage("/map/t0.png");
            tileImages[1] = Image.createImage("/map/t1.png");
            is.readFully(tiles);
            for (int i = 0; i < 143; i++) {
                cells[i / 11][i % 11] = tiles[i];
            }
            int n = is.readByte();
            Renderer.sprites = new Sprite[n];
            for (int i = 0; i < n; i++) {
                Actor2 a = is.readBoolean() ? new Actor2Chara() : new Actor2();
                Renderer.sprites[i] = new Sprite(Image.createImage("/map/c" + is.readByte() + ".png"), 16, 16);
                a.map = this;
                a.drawIndex = i;
                a.place(is.readByte(), is.readByte());
                Trigger t = new Trigger();
                t.eventId = is.readInt();
                t.target = a;
                triggers.addElement(t);
                int m = is.readByte();
                if (m > 0) {
                    a.script = new Vector();
                }
                for (; m > 0; m--) {
                    if (is.readByte() == 10) {
                        a.script.addElement(new BattleEvent(is));
                        continue;
                    }
                    Vector acts = new Vector();
                    for (int k = is.readByte(); k > 0; k--) {
                        Action act = new Action();
                        act.kind = is.readByte();
                        act.arg1 = is.readShort();
                        act.arg2 = is.readShort();
                        acts.addElement(act);
                    }
                    a.script.addElement(new ScriptEvent(acts, is));
                }
                actors.addElement(a);
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
