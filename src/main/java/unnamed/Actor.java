package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One battler on the field: a hero (side 0) or an enemy (side 1).
 */
public final class Actor
{
    public Stats stats;
    public Sprite view;
    public int posX;
    public int posY;
    public int[] bounds = new int[4];
    public int side;
    /**
     * The command: 0 attack, 1 skill, 2 item; others take no action.
     */
    public byte state;
    public int actionId;
    public int target;
    public int anchorIndex;
    public Vector buffs = new Vector();
    public Vector effects = new Vector();
    public boolean flagged;
    private Image image;

    public Actor(Stats stats, int side, int posX, int posY)
    {
        this.stats = stats;
        this.side = side;
        this.posX = posX;
        this.posY = posY;
    }

    public int maxHp()
    {
        return stats.maxHp;
    }

    public int maxMp()
    {
        return stats.maxMp;
    }

    /**
     * Anchor pairs on the view: 0 its centre, 1 its top, 2 its feet. Even indexes are x, odd are y.
     */
    public int getAnchor(int i)
    {
        if (i % 2 == 0)
        {
            return view.getWidth() / 2;
        }
        return i == 1 ? view.getHeight() / 2 : i == 3 ? 0 : view.getHeight();
    }

    public int getPivot(int i)
    {
        return i == 0 ? view.getWidth() / 2 : view.getHeight() / 2;
    }

    /**
     * Builds the view from the stats when there is none, places it, hides a fallen enemy and
     * draws the view blended toward the colour of the newest effect.
     */
    public void refresh()
    {
        if (view == null)
        {
            image = GameState.loadImage("/battle/" + stats.image);
            view = new Sprite(image);
            bounds[0] = posX - Dice.fieldX;
            bounds[1] = posY - Dice.fieldY;
            bounds[2] = bounds[0] + view.getWidth();
            bounds[3] = bounds[1] + view.getHeight();
        }
        view.setPosition(posX, posY);
        if (side == 1 && stats.hp == 0)
        {
            view.setVisible(false);
        }
        if (effects.size() == 0)
        {
            view.setImage(image, image.getWidth(), image.getHeight());
            return;
        }
        int[] e = (int[]) effects.lastElement();
        int w = image.getWidth();
        int h = image.getHeight();
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, 0, 0, w, h);
        for (int i = 0; i < rgb.length; i++)
        {
            int p = rgb[i];
            int c = 0;
            for (int shift = 0; shift < 24; shift += 8)
            {
                int v = (p >> shift) & 0xFF;
                v += (((e[0] >> shift) & 0xFF) - v) * e[1] / 100;
                c |= v << shift;
            }
            rgb[i] = (p & 0xFF000000) | c;
        }
        view.setImage(Image.createRGBImage(rgb, w, h, true), w, h);
    }

    /**
     * Marks the HUD for repainting.
     */
    public void redraw()
    {
        GameState.instance.dirty = true;
    }
}
