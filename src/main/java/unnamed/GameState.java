/*
 * The constructor reads the troop file into enemy Actors and event groups of GameScreen actions,
 * and run() then loops one frame at a time through step(). In phase 0, step hands the keys to
 * choose(), which walks the menus through menu, cursor and choices. In phase 1 it calls
 * advanceAction(), which first calls resolve() to let BattleCalc settle the action, then has
 * AnimationPlayer draw it frame by frame. endAction() then runs the satisfied groups and picks the
 * next actor, the next round or the outcome. drawOverlay reads the same menu and turn fields that
 * choose and resolve write, and the static instance lets other classes reach the running battle.
 */
package unnamed;

import current.RPGMIDlet;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The battle, one at a time, built from /troop/<id> and drawn on the map's canvas. run() plays it
 * to its end: in phase 0 each hero picks a command, in phase 1 the actors take their turns in
 * order of agility; phase 3 is a victory, 4 a defeat and 5 an escape.
 */
public final class GameState
{
    /**
     * The labels of menu 0; a pick is its index here, and index 0 also names a plain attack in the
     * overlay.
     */
    private static final String[] COMMANDS = { "Attack", "Skill", "Item", "Escape" };
    /**
     * Set by the constructor and cleared at the end of run(), so it refers to a battle only while
     * one is running.
     */
    public static GameState instance;
    public Engine canvas;
    public Graphics graphics;
    public Actor[] party;
    public int partyCount;
    public Actor[] enemies;
    public int enemyCount;
    /**
     * {side, index} of each actor of the round, by agility.
     */
    public int[][] order;
    /**
     * Index into order of the actor whose turn is under way; endAction moves it on and startRound
     * resets it to 0.
     */
    public int orderIndex;
    /**
     * 0 while heroes choose, 1 while turns play; run() leaves its loop at any value of 3 or above.
     */
    public int phase;
    /**
     * The step of the current actor's turn: 0 resolve, 1 animate, 2 show the damage, 3 done.
     */
    public int actionStep;
    /**
     * The turn number, from 1.
     */
    public int turnNumber = 1;
    /**
     * One pixel capture per enemy, filled by resolve when an enemy is struck and kept from turn to
     * turn.
     */
    public int[][] snapshots;
    public Sprite battleLayer;
    public Player player;
    public Inventory inventory;
    public boolean inputEnabled = true;
    /**
     * renderHud clears it; refreshAll and Actor.redraw set it.
     */
    public boolean dirty;
    /**
     * When set, the next step() arms refreshPending and rebuilds every actor's view.
     */
    public boolean needsRedraw;
    public boolean refreshPending;
    public Skill skill;
    public Equipment equipment;
    public int firstLevelIndex = -1;
    private Vector groups = new Vector();
    /**
     * Holds the hit flag and damage of the last resolveAttack call, read straight after it by
     * resolve.
     */
    private BattleCalc calc = new BattleCalc();
    /**
     * Taken when the battle is built, so the MIDlet must already have made its Database.
     */
    private Database db = RPGMIDlet.instance.database;
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    // The command menu: the hero choosing, the list shown (0 commands, 1 skills, 2 items,
    // 3 targets) and its cursor.
    private int hero;
    private int menu;
    private int cursor;
    /**
     * Skill names in menu 1, inventory entries {id, count} in menu 2, Integer indexes into
     * menuSide in menu 3.
     */
    private Vector choices = new Vector();
    /**
     * The side that the indexes of a target menu point into.
     */
    private Actor[] menuSide;
    // The turn under way.
    private Actor actor;
    /**
     * own is the acting actor's side and other the opposing one, set afresh by resolve for each
     * turn.
     */
    private Actor[] own;
    private Actor[] other;
    private Actor[] targets = new Actor[0];
    /**
     * Per target, whether it was hit and the damage it took; drawOverlay shows a negative damage
     * in green.
     */
    private boolean[] hits;
    private int[] damages;
    /**
     * The animation frame numbers to play, and the position reached in them.
     */
    private int[] frames;
    private int frame;
    private Sprite effect;
    private Sprite marker;
    private Sprite[] markers;
    /**
     * Per actor of the other side, whether resolve marked it as struck this turn.
     */
    private boolean[] moving;
    /**
     * Pixel captures of struck opponents and of the acting actor, handed to AnimationPlayer.
     */
    private int[][] targetPixels;
    private int[][] actorPixels;

    /**
     * Builds the party from the database, then reads the troop file: background, music, enemies
     * and event groups, in that order; a read error is printed and leaves only what was read so
     * far.
     */
    public GameState(int troopId)
    {
        instance = this;
        canvas = Engine.instance;
        graphics = canvas.graphics;
        inventory = db.inventory;
        // db.party holds the hero ids in order, so the battle has one Actor per id.
        partyCount = db.party.length;
        party = new Actor[partyCount];
        for (int i = 0; i < partyCount; i++)
        {
            // Heroes stand in a column 130 pixels into the field, 46 pixels apart: the second
            // hero's top is at fieldY + 62.
            party[i] = new Actor(db.findStats(db.party[i]), 0, Dice.fieldX + 130, Dice.fieldY + 16 + i * 46);
            // State 3 is no command, so a hero takes no turn until one is chosen.
            party[i].state = 3;
            party[i].refresh();
        }
        try
        {
            // The file holds the background name, the music name, a short enemy count, then per
            // enemy x, y, monster id and two flags, then the event groups.
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/troop/" + troopId));
            // Frame width 0 makes the background one frame the size of its image.
            battleLayer = loadSprite(null, "battle/", in.readUTF(), 0, 0);
            battleLayer.setPosition(Dice.fieldX, Dice.fieldY);
            String music = in.readUTF();
            enemyCount = in.readShort();
            enemies = new Actor[enemyCount];
            // snapshots gets one empty slot per enemy here; resolve fills them later.
            snapshots = new int[enemyCount][];
            for (int i = 0; i < enemyCount; i++)
            {
                // Enemy positions in the file are relative to the field's corner.
                Actor a = new Actor(null, 1, Dice.fieldX + in.readInt(), Dice.fieldY + in.readInt());
                a.stats = makeStats(in.readInt(), a);
                enemies[i] = a;
                a.refresh();
                // A hidden enemy waits at 0 HP until an event reveals it.
                if (in.readBoolean())
                {
                    a.stats.hp = 0;
                    GameScreen.hideEnemy(i);
                }
                if (in.readBoolean())
                {
                    GameScreen.flagEnemy(i);
                }
            }
            // Each event group is five ints for its ActionGroup, then a short count of its
            // actions.
            for (int n = in.readShort(); n > 0; n--)
            {
                ActionGroup g = new ActionGroup(in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt());
                for (int k = in.readShort(); k > 0; k--)
                {
                    g.addAction(readAction(in));
                }
                groups.addElement(g);
            }
            in.close();
            // The music starts only once the whole file has been read.
            playMusic(music);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * An action of an event group: its slot, then every parameter field of GameScreen in
     * declaration order. Effect positions are stored from the field's origin.
     */
    private static GameScreen readAction(DataInputStream in) throws IOException
    {
        // The fields must be read in exactly this order: each read moves the stream, so one
        // mismatch shifts every later field.
        GameScreen s = new GameScreen(in.readInt());
        s.mapName = in.readUTF();
        s.musicName = in.readUTF();
        s.stopOnly = in.readBoolean();
        s.fadeOut = in.readBoolean();
        s.fadeIn = in.readBoolean();
        s.transformId = in.readInt();
        s.skillName = in.readUTF();
        s.text = in.readUTF();
        s.actorId = in.readInt();
        s.newStatsId = in.readInt();
        s.enemyIndex = in.readInt();
        s.amount = in.readInt();
        s.toAll = in.readBoolean();
        s.positive = in.readBoolean();
        s.allowNegative = in.readBoolean();
        s.flashColor = in.readInt();
        s.statType = in.readByte();
        s.effectName = in.readUTF();
        // A count of 0 here leaves frameSequence null.
        s.frameSequence = Database.readInts(in);
        s.frameCount = in.readInt();
        s.frameWidth = in.readInt();
        s.frameHeight = in.readInt();
        s.effectDrawTime = in.readLong();
        // Effect coordinates become screen coordinates by adding the field's corner.
        s.effectX = Dice.fieldX + in.readInt();
        s.effectY = Dice.fieldY + in.readInt();
        s.clearAfter = in.readBoolean();
        s.itemIndex = in.readInt();
        s.removeCount = in.readInt();
        s.shakeOffset = in.readInt();
        s.shakeDelay = in.readLong();
        s.shakeCount = in.readInt();
        s.targetSide = in.readInt();
        s.actorIndex = in.readInt();
        s.targetIndex = in.readInt();
        s.skillId = in.readInt();
        s.actNow = in.readBoolean();
        s.newState = in.readByte();
        return s;
    }

    private void playMusic(String name)
    {
        // Once a player has failed to be made, later battles play no music.
        if (!AudioHelper.enabled)
        {
            return;
        }
        try
        {
            player = Manager.createPlayer(getClass().getResourceAsStream("/sound/" + name), "audio/midi");
            player.prefetch();
            // A loop count of -1 repeats the music until run() stops it at the end of the battle.
            player.setLoopCount(-1);
            ((VolumeControl) player.getControl("VolumeControl")).setLevel(AudioHelper.volume());
            player.start();
        }
        catch (Exception e)
        {
            // Any failure here, from a missing file to a missing volume control, turns music off
            // for the rest of the game.
            AudioHelper.enabled = false;
            e.printStackTrace();
        }
    }

    /**
     * Plays the battle to its end, then shows its closing messages.
     */
    public void run()
    {
        // Each frame handles the keys, draws the HUD and overlay over the field, shows the screen
        // and waits about 33 ms.
        while (phase < 3)
        {
            // getKeyStates clears the latched keys, so each press acts in one frame only.
            step(canvas.getKeyStates());
            renderHud();
            drawOverlay();
            canvas.flushGraphics();
            try
            {
                Thread.sleep(33);
            }
            catch (InterruptedException e)
            {
            }
        }
        Vector messages = new Vector();
        if (phase == 3)
        {
            int gold = 0;
            int exp = 0;
            // Only unflagged enemies give gold and exp.
            for (int i = 0; i < enemyCount; i++)
            {
                if (!enemies[i].flagged)
                {
                    gold += enemies[i].stats.gold;
                    exp += enemies[i].stats.exp;
                }
            }
            messages.addElement("Victory!");
            messages.addElement(gold + " gold, " + exp + " exp");
            // The gold goes to the first hero's stats alone, even when that hero has fallen.
            party[0].stats.gold += gold;
            for (int i = 0; i < partyCount; i++)
            {
                // Each living hero gets the full exp, not a share: with 30 exp and two heroes
                // standing, each gains 30.
                if (party[i].stats.hp > 0)
                {
                    party[i].stats.exp += exp;
                    BattleCalc.advanceLevels(party[i].stats, messages);
                }
            }
        }
        else
        {
            // Phase 5, set by a successful escape, is the only other way out of the loop.
            messages.addElement(phase == 4 ? "The party has fallen." : "Escaped!");
        }
        // The messages are shown before the music stops.
        new GameScreen(1).showMessagePages(messages);
        try
        {
            if (player != null)
            {
                player.stop();
                player.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // From here GameState.instance is null until the next battle is built.
        instance = null;
        if (phase == 4)
        {
            // A defeat ends the MIDlet instead of returning to the map.
            RPGMIDlet.instance.notifyDestroyed();
        }
    }

    /**
     * One frame of the battle loop, with the keys pressed since the last.
     */
    public void step(int keys)
    {
        // needsRedraw arms refreshPending first, since refreshAll does nothing without it.
        if (needsRedraw)
        {
            needsRedraw = false;
            refreshPending = true;
            refreshAll();
        }
        if (phase == 0)
        {
            choose(keys);
        }
        else if (actionStep < 3)
        {
            // advanceAction draws for itself from step 1 on, so this returns before drawField; at
            // step 0 nothing is drawn that frame.
            advanceAction();
            return;
        }
        else
        {
            endAction();
        }
        // In phase 0, and after endAction, the field is drawn here.
        drawField();
    }

    private static boolean standing(Actor a)
    {
        // A flagged actor counts as out of the fight even with HP left.
        return a.stats.hp > 0 && !a.flagged;
    }

    private static boolean anyStanding(Actor[] side)
    {
        for (int i = 0; i < side.length; i++)
        {
            if (standing(side[i]))
            {
                return true;
            }
        }
        return false;
    }

    private static int randomStanding(Actor[] side)
    {
        Vector v = new Vector();
        for (int i = 0; i < side.length; i++)
        {
            if (standing(side[i]))
            {
                v.addElement(new Integer(i));
            }
        }
        // The >>> 16 keeps the random number non-negative before the modulo; with nobody standing,
        // index 0 is returned.
        return v.size() == 0 ? 0 : ((Integer) v.elementAt((Dice.random.nextInt() >>> 16) % v.size())).intValue();
    }

    private void choose(int keys)
    {
        // Fallen heroes are passed over without a menu.
        while (hero < partyCount && party[hero].stats.hp == 0)
        {
            hero++;
        }
        // With every hero done, or input off, the round starts.
        if (hero >= partyCount || !inputEnabled)
        {
            startRound();
            return;
        }
        Actor a = party[hero];
        // n is the number of rows in the open list: 4 commands in menu 0.
        int n = menu == 0 ? COMMANDS.length : choices.size();
        if ((keys & (GameCanvas.UP_PRESSED | GameCanvas.LEFT_PRESSED)) != 0)
        {
            // Adding n - 1 keeps the wrap non-negative: with 4 rows, up from row 0 gives (0 + 3) %
            // 4 = 3.
            cursor = (cursor + n - 1) % n;
        }
        if ((keys & (GameCanvas.DOWN_PRESSED | GameCanvas.RIGHT_PRESSED)) != 0)
        {
            cursor = (cursor + 1) % n;
        }
        if ((keys & GameCanvas.FIRE_PRESSED) == 0)
        {
            return;
        }
        int pick = cursor;
        // The chosen element is read before choices is cleared for the next list.
        Object chosen = menu == 0 ? null : choices.elementAt(pick);
        cursor = 0;
        choices.removeAllElements();
        if (menu == 0)
        {
            if (pick == 0)
            {
                a.state = 0;
                a.actionId = a.stats.basicAction;
                // An attack picks one standing enemy, target type 5.
                openTargets(5);
            }
            else if (pick == 1)
            {
                // The skill list holds names; the pick is turned back into an id by skillId.
                menu = 1;
                for (int i = 0; i < a.stats.skills().size(); i++)
                {
                    choices.addElement(a.stats.skills().elementAt(i));
                }
            }
            else if (pick == 2)
            {
                menu = 2;
                // Only entries with a count above 0 are offered.
                for (int i = 0; i < inventory.entries.size(); i++)
                {
                    int[] e = (int[]) inventory.entries.elementAt(i);
                    if (e[1] > 0)
                    {
                        choices.addElement(e);
                    }
                }
            }
            else if (BattleCalc.rollEscape(party, enemies))
            {
                // A successful escape ends the battle at once.
                phase = 5;
            }
            else
            {
                // A failed escape starts the round: heroes with no command yet keep state 3 and
                // skip their turns.
                startRound();
            }
            // An empty skill or item list falls back to the commands.
            if (menu != 0 && choices.size() == 0)
            {
                menu = 0;
            }
        }
        else if (menu == 1)
        {
            a.state = 1;
            // skillId turns the chosen name back into an id, 0 when no skill has that name.
            a.actionId = db.skillId((String) chosen);
            openTargets(new Skill(a.actionId).targetType);
        }
        else if (menu == 2)
        {
            a.state = 2;
            a.actionId = ((int[]) chosen)[0];
            openTargets(itemTarget(db.getEquipment(a.actionId)));
        }
        else
        {
            // The choice is an index into menuSide, the side the target list was built from.
            a.target = ((Integer) chosen).intValue();
            nextHero();
        }
    }

    private static int itemTarget(Equipment e)
    {
        // Kinds 1 to 4 become that target type, so kind 3, revive one ally, gives type 3; any
        // other kind gives 1, one ally.
        return e.kind >= 1 && e.kind <= 4 ? e.kind : 1;
    }

    /**
     * Lists the targets a hero may pick for that target type; a type that needs no pick ends the
     * hero's choice, and a type with nobody to pick goes back to the commands.
     */
    private void openTargets(int type)
    {
        menu = 0;
        // Types 1, 3 and 5 pick one target; any other type needs no pick and ends the hero's
        // choice here.
        if (type != 1 && type != 3 && type != 5)
        {
            nextHero();
            return;
        }
        // Type 5 lists enemies; types 1 and 3 list the party.
        Actor[] side = type == 5 ? enemies : party;
        menuSide = side;
        for (int i = 0; i < side.length; i++)
        {
            // Type 3 lists fallen allies that are not flagged; the other types list standing
            // actors.
            if (type == 3 ? side[i].stats.hp == 0 && !side[i].flagged : standing(side[i]))
            {
                choices.addElement(new Integer(i));
            }
        }
        // With no candidate menu stays 0, so the hero is back at the commands with state and
        // actionId already set.
        if (choices.size() > 0)
        {
            menu = 3;
        }
    }

    private void nextHero()
    {
        // menu and cursor reset so the next hero opens at the commands.
        hero++;
        menu = 0;
        cursor = 0;
    }

    /**
     * Gives every enemy (and every hero while input is off) a basic attack on a random foe, then
     * orders the standing actors by agility.
     */
    private void startRound()
    {
        // Enemies get a new command every round; heroes get one only while inputEnabled is false,
        // which the loop condition tests.
        for (int i = 0; i < enemyCount; i++)
        {
            autoAttack(enemies[i], party);
        }
        for (int i = 0; i < partyCount && !inputEnabled; i++)
        {
            autoAttack(party[i], enemies);
        }
        Vector v = new Vector();
        for (int side = 0; side < 2; side++)
        {
            Actor[] list = side == 0 ? party : enemies;
            for (int i = 0; i < list.length; i++)
            {
                if (!standing(list[i]))
                {
                    continue;
                }
                int k = 0;
                // Inserting after every entry of equal or higher agility keeps ties in insertion
                // order, so a hero goes before an enemy of equal agility: hero 5, enemy 7, enemy 5
                // give enemy 7, hero 5, enemy 5.
                while (k < v.size() && agilityAt((int[]) v.elementAt(k)) >= list[i].stats.agility())
                {
                    k++;
                }
                v.insertElementAt(new int[] { side, i }, k);
            }
        }
        // Actors down before the round are left out; those that fall during it are skipped by
        // resolve.
        order = new int[v.size()][];
        v.copyInto(order);
        orderIndex = 0;
        actionStep = 0;
        phase = 1;
    }

    private int agilityAt(int[] entry)
    {
        return (entry[0] == 0 ? party : enemies)[entry[1]].stats.agility();
    }

    private static void autoAttack(Actor a, Actor[] foes)
    {
        a.state = 0;
        a.actionId = a.stats.basicAction;
        a.target = randomStanding(foes);
    }

    /**
     * Advances the actor at order[orderIndex] by one step of its turn.
     */
    public void advanceAction()
    {
        if (actionStep == 0)
        {
            // Step 0 draws nothing and moves on to step 1, or straight to step 3.
            resolve();
            return;
        }
        drawField();
        AnimationPlayer ap = AnimationPlayer.getInstance();
        // Step 1 draws one frame of the effect per call, over the field just drawn.
        if (actionStep == 1 && frame < frames.length)
        {
            // i is the actor's place in its side, t the first target's place in whichever side it
            // belongs to; resolve only reaches step 1 with at least one target.
            int i = indexOf(own, actor);
            int t = indexOf(targets[0].side == actor.side ? own : other, targets[0]);
            ap.drawFrame(graphics, frames[frame], i, t, own, other, effect, marker, targetPixels, moving);
            ap.drawEffect(graphics, frames[frame], i, t, other, own, markers, marker, actorPixels, moving);
            frame++;
        }
        else if (actionStep == 1)
        {
            // After the last frame, step 2 starts its own 20-frame count with the views rebuilt.
            actionStep = 2;
            frame = 0;
            refreshAll();
        }
        else if (++frame == 20)
        {
            // After 20 frames of damage text, every enemy at 0 HP is hidden and the turn is done.
            for (int i = 0; i < enemyCount; i++)
            {
                if (enemies[i].stats.hp == 0)
                {
                    GameScreen.hideEnemy(i);
                }
            }
            actionStep = 3;
        }
    }

    private static int indexOf(Actor[] side, Actor a)
    {
        int i = 0;
        // The actor must be in side: the loop has no bound and would run past the end of the array
        // otherwise.
        while (side[i] != a)
        {
            i++;
        }
        return i;
    }

    /**
     * Sets skill or equipment, resolves the action on each target and loads its animation.
     */
    private void resolve()
    {
        // Each order entry is {side, index}; side 0 makes the party own and the enemies other.
        int[] e = order[orderIndex];
        own = e[0] == 0 ? party : enemies;
        other = e[0] == 0 ? enemies : party;
        actor = own[e[1]];
        // A fallen or flagged actor, or one with state above 2, skips straight to step 3.
        if (!standing(actor) || actor.state > 2)
        {
            actionStep = 3;
            return;
        }
        int type;
        int anim;
        if (actor.state == 2)
        {
            equipment = db.getEquipment(actor.actionId);
            // The item leaves the inventory when it is used, not when it is chosen.
            inventory.addItem(actor.actionId, -1);
            type = itemTarget(equipment);
            anim = equipment.animation;
        }
        else
        {
            skill = new Skill(actor.actionId);
            Equipment weapon = actor.stats.equipmentAt(0);
            // A basic attack always aims at one foe, type 5; a skill uses its own target type.
            type = actor.state == 0 ? 5 : skill.targetType;
            // An attack shows the animation of the weapon in slot 0 when there is one, else the
            // skill's.
            anim = actor.state == 0 && weapon != null ? weapon.animation : skill.animation;
        }
        // Types 5 and above aim at the other side, lower types at the actor's own.
        Actor[] side = type >= 5 ? other : own;
        Vector v = new Vector();
        if (type == 0)
        {
            v.addElement(actor);
        }
        else if (type == 1 || type == 3 || type == 5)
        {
            // An out-of-range target falls back to 0; a target no longer standing gives way to a
            // random standing one, except for type 3, which aims at the fallen.
            int t = actor.target < side.length ? actor.target : 0;
            v.addElement(side[type == 3 || standing(side[t]) ? t : randomStanding(side)]);
        }
        else
        {
            // Any other type takes every fitting actor of the side: fallen unflagged ones for type
            // 4, standing ones otherwise.
            for (int i = 0; i < side.length; i++)
            {
                if (type == 4 ? side[i].stats.hp == 0 && !side[i].flagged : standing(side[i]))
                {
                    v.addElement(side[i]);
                }
            }
        }
        // With no target left the turn ends without effect.
        if (v.size() == 0)
        {
            actionStep = 3;
            return;
        }
        targets = new Actor[v.size()];
        v.copyInto(targets);
        hits = new boolean[targets.length];
        damages = new int[targets.length];
        moving = new boolean[other.length];
        // Enemy targets fill the shared snapshots array, so their captures outlast the turn; for
        // party targets a fresh array is made.
        targetPixels = other == enemies ? snapshots : new int[other.length][];
        for (int i = 0; i < targets.length; i++)
        {
            // resolveAttack sets calc.hit and calc.damage, which are read here before the next
            // call overwrites them.
            calc.resolveAttack(actor, targets[i]);
            hits[i] = calc.hit;
            damages[i] = calc.damage;
            if (calc.hit)
            {
                // Only a hit applies the action.
                calc.applyAction(actor, targets[i]);
                if (targets[i].side != actor.side)
                {
                    int j = indexOf(other, targets[i]);
                    moving[j] = true;
                    // Only a struck opponent is captured, from the row its stats give in spriteY.
                    targetPixels[j] = captureSprite(targets[i], targets[i].stats.spriteY, 0);
                }
            }
        }
        if (targets.length == 1)
        {
            moving[0] = hits[0];
        }
        actorPixels = new int[own.length][];
        actorPixels[indexOf(own, actor)] = captureSprite(actor, actor.stats.spriteY, 0);
        // The animation is loaded before frames is built, since the script's length decides the
        // frame count below.
        AnimationPlayer.getInstance().load(anim, anim == 0);
        if (anim == 0)
        {
            // The built-in sequence: frame 25 sets it up, 2 to 24 go out and back, 1 shows the
            // actor again.
            frames = new int[25];
            // The sequence runs 25, 2 to 24, then 1: 25 entries in all.
            frames[0] = 25;
            for (int i = 1; i < 24; i++)
            {
                frames[i] = i + 1;
            }
            frames[24] = 1;
            effect = effectSprite(1);
            marker = effectSprite(3);
        }
        else
        {
            // A script of k entries gives k - 1 frames numbered 1 to k - 1; with no script there
            // are none, and step 1 ends at once.
            frames = new int[AnimationPlayer.script == null ? 0 : AnimationPlayer.script.length - 1];
            for (int i = 0; i < frames.length; i++)
            {
                frames[i] = i + 1;
            }
            effect = effectSprite(anim);
            // effect and marker are two separate Sprites of the same sheet.
            marker = effectSprite(anim);
        }
        // Each opposing actor gets its own copy of the marker sprite.
        markers = new Sprite[other.length];
        for (int i = 0; i < markers.length; i++)
        {
            markers[i] = new Sprite(marker);
        }
        frame = 0;
        actionStep = 1;
    }

    private static Sprite effectSprite(int id)
    {
        Animation a = Sprites.getAnimation(id);
        Image img = loadImage("/battle/effect/" + a.image);
        // Frame width is image width over columns; rows are frames over columns rounded up: 10
        // frames in 4 columns on a 128x96 image give 3 rows of 32x32 frames.
        return new Sprite(img, img.getWidth() / a.columns, img.getHeight() / ((a.frames + a.columns - 1) / a.columns));
    }

    /**
     * After a turn: runs the satisfied event groups, then ends the battle or moves to the next
     * actor, or to a new round.
     */
    private void endAction()
    {
        boolean ran = false;
        // Every group is checked after every turn, and each satisfied group runs its actions.
        for (int i = 0; i < groups.size(); i++)
        {
            ActionGroup g = (ActionGroup) groups.elementAt(i);
            if (g.isSatisfied())
            {
                g.updateActions();
                ran = true;
            }
        }
        if (ran)
        {
            GameScreen.requestRedraw();
        }
        // Victory is checked first, so a turn that fells both sides counts as a win.
        if (!anyStanding(enemies))
        {
            phase = 3;
        }
        else if (!anyStanding(party))
        {
            phase = 4;
        }
        else if (++orderIndex < order.length)
        {
            actionStep = 0;
        }
        else
        {
            // A round ends: buffs lose a turn, every command resets to state 3, and choosing
            // starts again from the first hero.
            turnNumber++;
            for (int i = 0; i < partyCount + enemyCount; i++)
            {
                Actor a = i < partyCount ? party[i] : enemies[i - partyCount];
                Buff.endRound(a.buffs);
                a.state = 3;
            }
            hero = 0;
            phase = 0;
        }
    }

    /**
     * With refreshPending set, rebuilds every actor's view and marks the HUD.
     */
    public void refreshAll()
    {
        if (!refreshPending)
        {
            return;
        }
        // One run of partyCount + enemyCount indexes covers the party and then the enemies.
        for (int i = 0; i < partyCount + enemyCount; i++)
        {
            (i < partyCount ? party[i] : enemies[i - partyCount]).refresh();
        }
        refreshPending = false;
        // dirty records that the HUD needs drawing again.
        dirty = true;
    }

    private void drawField()
    {
        // Later layers paint over earlier ones, so enemies are drawn over heroes and both over the
        // background.
        drawBackground();
        drawParty();
        drawEnemies();
    }

    public void clearScreen()
    {
        graphics.setColor(0);
        graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
    }

    public void drawBackground()
    {
        clearScreen();
        battleLayer.paint(graphics);
    }

    public void drawParty()
    {
        drawSide(party);
    }

    public void drawEnemies()
    {
        drawSide(enemies);
    }

    // A flash counts down one frame each time it is drawn, and is dropped at 0.
    private void drawSide(Actor[] side)
    {
        for (int i = 0; i < side.length; i++)
        {
            Actor a = side[i];
            // Walking backward keeps the indexes valid when an entry is removed; a tint, at -1,
            // never counts down.
            for (int k = a.effects.size() - 1; k >= 0; k--)
            {
                int[] e = (int[]) a.effects.elementAt(k);
                if (e[2] > 0 && --e[2] == 0)
                {
                    a.effects.removeElementAt(k);
                    // The view is rebuilt so the next newest effect, or none, shows.
                    a.refresh();
                }
            }
            a.view.paint(graphics);
        }
    }

    /**
     * The window at the bottom: each hero's name, HP and MP.
     */
    public void renderHud()
    {
        Graphics g = graphics;
        g.setFont(font);
        g.setColor(0x000040);
        // A 176x47 strip at hudX, hudY, with one 15-pixel row per hero.
        g.fillRect(Dice.hudX, Dice.hudY, 176, 47);
        for (int i = 0; i < partyCount; i++)
        {
            Stats s = party[i].stats;
            // Yellow marks the hero choosing, red a fallen hero, white the rest.
            g.setColor(phase == 0 && i == hero ? 0xFFFF00 : s.hp == 0 ? 0xFF4040 : 0xFFFFFF);
            int y = Dice.hudY + 2 + i * 15;
            g.drawString(s.name, Dice.hudX + 4, y, Graphics.TOP | Graphics.LEFT);
            g.drawString("HP " + s.hp + "/" + s.maxHp, Dice.hudX + 64, y, Graphics.TOP | Graphics.LEFT);
            g.drawString("MP " + s.mp, Dice.hudX + 132, y, Graphics.TOP | Graphics.LEFT);
        }
        dirty = false;
    }

    /**
     * The command menu and the target cursor while heroes choose; the action's name and then the
     * damage dealt during a turn.
     */
    public void drawOverlay()
    {
        Graphics g = graphics;
        g.setFont(font);
        int x = Dice.fieldX + 4;
        int y = Dice.fieldY + 4;
        // The menu shows only while a hero is left to choose and input is on.
        if (phase == 0 && hero < partyCount && inputEnabled)
        {
            // The menu stands at the bottom right of the field, under the heroes.
            int n = menu == 0 ? COMMANDS.length : choices.size();
            x = Dice.fieldX + 100;
            // The box ends 2 pixels above the HUD: with 4 rows it starts at hudY - 58 and is 56
            // pixels high.
            y = Dice.hudY - n * 13 - 6;
            g.setColor(0x000040);
            g.fillRect(x, y, 72, n * 13 + 4);
            for (int i = 0; i < n; i++)
            {
                String label;
                if (menu == 0)
                {
                    label = COMMANDS[i];
                }
                else if (menu == 1)
                {
                    label = (String) choices.elementAt(i);
                }
                else if (menu == 2)
                {
                    int[] e = (int[]) choices.elementAt(i);
                    // Item rows read the item's record again for its name.
                    label = db.getEquipment(e[0]).name + " x" + e[1];
                }
                else
                {
                    label = menuTarget(i).stats.name;
                }
                g.setColor(i == cursor ? 0xFFFF00 : 0xFFFFFF);
                g.drawString((i == cursor ? ">" : " ") + label, x + 2, y + 2 + i * 13, Graphics.TOP | Graphics.LEFT);
            }
            // The yellow frame goes round the target under the cursor, or round the choosing hero.
            Sprite v = (menu == 3 ? menuTarget(cursor) : party[hero]).view;
            g.setColor(0xFFFF00);
            g.drawRect(v.getX() - 2, v.getY() - 2, v.getWidth() + 3, v.getHeight() + 3);
        }
        else if (phase == 1 && actionStep == 1)
        {
            g.setColor(0xFFFFFF);
            // During step 1 the actor's name is shown with the item's name, the skill's message or
            // "Attack".
            g.drawString(actor.stats.name + ": " + (actor.state == 2 ? equipment.name : actor.state == 1 ? skill.message : COMMANDS[0]), x, y, Graphics.TOP | Graphics.LEFT);
        }
        else if (phase == 1 && actionStep == 2)
        {
            for (int i = 0; i < targets.length; i++)
            {
                Sprite v = targets[i].view;
                // Negative damage shows green and without its sign; a miss shows "Miss".
                g.setColor(damages[i] < 0 ? 0x40FF40 : 0xFF4040);
                String text = hits[i] ? String.valueOf(Math.abs(damages[i])) : "Miss";
                // The text rises one pixel every two frames, about 10 pixels over step 2's 20
                // frames.
                g.drawString(text, v.getX() + v.getWidth() / 2, v.getY() - 2 - frame / 2, Graphics.BOTTOM | Graphics.HCENTER);
            }
        }
    }

    private Actor menuTarget(int i)
    {
        // Row i of a target menu maps back to an actor through its stored index.
        return menuSide[((Integer) choices.elementAt(i)).intValue()];
    }

    /**
     * The pixels of the actor's image at (x, y), the size of its view.
     */
    public int[] captureSprite(Actor a, int y, int x)
    {
        int w = a.view.getWidth();
        int h = a.view.getHeight();
        int[] rgb = new int[w * h];
        // The image is loaded from its file again, so the capture has no tint or flash; it starts
        // at (x, y) of the sheet.
        loadImage("/battle/" + a.stats.image).getRGB(rgb, 0, w, x, y, w, h);
        return rgb;
    }

    /**
     * Lowers the alpha of every pixel by step.
     */
    public static int[] fadeSnapshot(int[] rgb, int step)
    {
        for (int i = 0; i < rgb.length; i++)
        {
            // Alpha stops at 0, so alpha 0x40 with step 0x50 becomes fully transparent; the array
            // is changed in place and returned.
            int a = Math.max((rgb[i] >>> 24) - step, 0);
            rgb[i] = (a << 24) | (rgb[i] & 0xFFFFFF);
        }
        return rgb;
    }

    /**
     * A monster of the database, fresh for this battle.
     */
    public static Stats makeStats(int id, Actor a)
    {
        Database d = RPGMIDlet.instance.database;
        // Each call reads the record anew, so every enemy gets Stats of its own.
        return new Stats(id, d.record(d.monsters, id));
    }

    public static Image loadImage(String path)
    {
        try
        {
            return Image.createImage(path);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // A failed load gives null.
            return null;
        }
    }

    /**
     * The image /dir/name as a Sprite of frames fw x fh (0 takes the whole image); an old sprite
     * is given the new image.
     */
    public static Sprite loadSprite(Sprite old, String dir, String name, int fw, int fh)
    {
        Image img = loadImage("/" + dir + name);
        if (fw == 0)
        {
            // Width 0 takes the whole image as one frame.
            fw = img.getWidth();
            fh = img.getHeight();
        }
        if (old != null)
        {
            // An old sprite is reused with the new image and frame size.
            old.setImage(img, fw, fh);
            return old;
        }
        return new Sprite(img, fw, fh);
    }
}
