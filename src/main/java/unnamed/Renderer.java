package unnamed;

import javax.microedition.lcdui.game.Sprite;

public class Renderer
{
    /**
     * Where the 176x208 layout starts on the screen. Engine sets these before Dice or Stage is
     * first used, since both copy them once.
     */
    public static int offsetX;
    public static int offsetY;
    /**
     * The map Sprites of the scene's actors, indexed by drawIndex; Scene fills it.
     */
    static Sprite[] sprites;

    public static void refresh(int drawIndex) {
        Actor2 a = (Actor2) Engine.instance.scene.actors.elementAt(drawIndex);
        sprites[drawIndex].setPosition(offsetX + a.pixelX, offsetY + a.pixelY);
        sprites[drawIndex].setFrame(a.frame);
    }
}
