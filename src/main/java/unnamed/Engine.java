package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class Engine extends GameCanvas implements Runnable
{
    public static Engine instance;
    public Scene scene;
    public Actor2Chara hero;
    /**
     * The canvas's one off-screen Graphics; the battle draws with it too.
     */
    public Graphics graphics;
    /**
     * Game-action bits of keys and clicks since the last getKeyStates().
     */
    private int latched;

    public Engine() {
        super(false);
        instance = this;
        // The whole 240x320 screen: the layout is centred on it and the touch grid covers it.
        setFullScreenMode(true);
        // Dice and Stage copy these when first used, so they are set before anything else runs.
        Renderer.offsetX = (getWidth() - 176) / 2;
        Renderer.offsetY = (getHeight() - 208) / 2;
        graphics = getGraphics();
        scene = new Scene(1);
        hero = (Actor2Chara) scene.actors.elementAt(0);
    }

    public void run() {
        for (;;) {
            input(getKeyStates());
            refresh();
        }
    }

    /**
     * FIRE runs the script of the actor on the cell the hero faces; an arrow walks the hero one
     * cell.
     */
    void input(int keys) {
        Actor2 h = hero;
        if ((keys & FIRE_PRESSED) != 0) {
            int d = h.facing / 3;
            for (int i = 0; i < scene.actors.size(); i++) {
                Actor2 a = (Actor2) scene.actors.elementAt(i);
                if (a.posX == h.posX + Actor2.DX[d] && a.posY == h.posY + Actor2.DY[d] && a.script != null) {
                    for (int j = 0; j < a.script.size(); j++) {
                        Event e = (Event) a.script.elementAt(j);
                        if (e.type == 9) {
                            ((ScriptEvent) e).runEvents();
                        } else {
                            new GameState(((BattleEvent) e).troopId).run();
                        }
                    }
                    return;
                }
            }
            return;
        }
        scene.cells[h.posY][h.posX] = 0;
        if ((keys & UP_PRESSED) != 0) {
            if (h.tryMoveUp(true)) ScriptEvent.repeatMoveUp(h);
        } else if ((keys & DOWN_PRESSED) != 0) {
            if (h.tryMoveDown(true)) ScriptEvent.repeatMoveDown(h);
        } else if ((keys & LEFT_PRESSED) != 0) {
            if (h.tryMoveLeft(true)) ScriptEvent.repeatMoveLeft(h);
        } else if ((keys & RIGHT_PRESSED) != 0) {
            if (h.tryMoveRight(true)) ScriptEvent.repeatMoveRight(h);
        }
        h.place(h.posX, h.posY);
    }

    /**
     * Paints the map and its actors, shows it, and waits one frame.
     */
    public void refresh() {
        Graphics g = graphics;
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        for (int i = 0; i < 143; i++) {
            g.drawImage(scene.tileImages[scene.tiles[i]], Renderer.offsetX + i % 11 * 16, Renderer.offsetY + i / 11 * 16, Graphics.TOP | Graphics.LEFT);
        }
        for (int i = 0; i < Renderer.sprites.length; i++) {
            Renderer.refresh(i);
            Renderer.sprites[i].paint(g);
        }
        flushGraphics();
        try {
            Thread.sleep(40);
        } catch (InterruptedException e) {
        }
    }

    protected void keyPressed(int keyCode) {
        int a = 0;
        try {
            a = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
        }
        // MicroEmulator's default device gives the digit keys no game action; a phone makes
        // 2, 4, 6, 8 and 5 up, left, right, down and fire.
        if (a == 0 && keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            a = "0010285060".charAt(keyCode - '0') - '0';
        }
        if (a != 0) {
            latched |= 1 << a;
        }
    }

    protected void pointerPressed(int x, int y) {
        keyPressed(Keypad.point(x, y));
    }

    /**
     * Each press counts once: the host's own key state, which reports a held key at every read,
     * is not read.
     */
    public int getKeyStates() {
        int keys = latched;
        latched = 0;
        return keys;
    }
}
