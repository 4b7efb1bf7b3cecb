/*
 * Tests a battle round on troop 1 by driving a fresh GameState frame by frame. They cover round
 * order, command picking, the end of the battle, event-group conditions and every event action
 * slot and animation mode. Each test gets a new Engine and GameState from setUp. A background
 * thread presses the '5' key every 550 ms so message pages that wait for fire keep moving. Event
 * actions are run by putting them in a turn-1 group, which fires once against the state the test
 * has prepared.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The battle round, its event groups and its animations, on troop 1 (slime, bat, hidden slime).
 */
public class RoundTest
{
    static final int FIRE = GameCanvas.FIRE_PRESSED;
    static final int DOWN = GameCanvas.DOWN_PRESSED;
    /**
     * Rebuilt for each test, and again whenever a test calls setUp itself to start a second
     * battle.
     */
    GameState gs;
    Actor ann;
    Actor bo;
    /**
     * Sleeps between presses, so interrupt() lands in sleep and the InterruptedException ends the
     * loop.
     */
    Thread presser;

    @Before
    public void setUp()
    {
        // Emu.game() and the Engine are set up before the GameState, and the presser calls
        // Engine.instance.keyPressed.
        Emu.game();
        new Engine();
        gs = new GameState(1);
        ann = gs.party[0];
        bo = gs.party[1];
        // Message pages wait for fire: a player presses it now and then.
        // A test that sets up again stops the presser it had.
        if (presser != null)
        {
            presser.interrupt();
        }
        presser = new Thread()
        {
            public void run()
            {
                try
                {
                    for (;;)
                    {
                        Thread.sleep(550);
                        Engine.instance.keyPressed('5');
                    }
                }
                catch (InterruptedException e)
                {
                }
            }
        };
        presser.start();
    }

    @After
    public void tearDown()
    {
        presser.interrupt();
    }

    // Plays frames until the turn in progress is done.
    void finishTurn()
    {
        // The 500-frame cap stops a stuck turn from hanging the test, and the assert after the
        // loop makes such a turn fail instead.
        for (int i = 0; i < 500 && gs.actionStep < 3; i++)
        {
            gs.advanceAction();
        }
        assertEquals(3, gs.actionStep);
    }

    GameScreen action(int slot)
    {
        GameScreen a = new GameScreen(slot);
        // Zeroes the effect offset so that no action a test builds depends on where its effect
        // would be drawn.
        a.effectX = a.effectY = 0;
        return a;
    }

    void run(GameScreen... actions)
    {
        // A turn-1 group with no enemy or hero HP condition, so it holds on a fresh battle, whose
        // turnNumber starts at 1.
        ActionGroup g = new ActionGroup(1, -1, 0, -1, 0);
        for (GameScreen a : actions)
        {
            g.addAction(a);
        }
        // The group must hold before updateActions and not after it, so each group plays its
        // actions exactly once.
        assertTrue(g.isSatisfied());
        g.updateActions();
        assertFalse(g.isSatisfied());
    }

    @Test
    public void roundOrderIsByAgilityOfTheStanding()
    {
        // With input off, step(0) chooses every hero's command itself, so the round starts at once
        // with phase 1 and Ann on her basic action.
        gs.inputEnabled = false;
        gs.step(0);
        assertEquals(1, gs.phase);
        // Pairs are {side, index} with side 1 for enemies; the hidden slime at enemy index 2 has
        // no entry, so only the four standing actors are ordered.
        int[][] expected = { { 1, 1 }, { 0, 0 }, { 0, 1 }, { 1, 0 } }; // bat 60, Ann 40, Bo 30, slime 20
        assertEquals(expected.length, gs.order.length);
        for (int i = 0; i < expected.length; i++)
        {
            assertArrayEquals(expected[i], gs.order[i]);
        }
        assertEquals(0, ann.state);
        assertEquals(ann.stats.basicAction, ann.actionId);
    }

    @Test
    public void heroesPickCommandsThenTheRoundPlaysToTheNextTurn()
    {
        // Each FIRE or DOWN is one step of menu input; the DOWNs move to the second target and
        // then to Bo's second command.
        gs.step(FIRE); // Ann: Attack
        gs.step(DOWN);
        gs.step(FIRE); // the bat
        gs.step(DOWN);
        gs.step(FIRE); // Bo: Skill
        gs.step(FIRE); // Heal
        gs.step(FIRE); // on Ann
        assertEquals(1, ann.target);
        assertEquals(1, bo.state);
        assertEquals(3, bo.actionId);
        // Up to 2000 idle frames let the whole round, its messages and the turn-1 event group play
        // out until turnNumber reaches 2.
        for (int i = 0; i < 2000 && gs.turnNumber == 1; i++)
        {
            gs.step(0);
        }
        assertEquals(2, gs.turnNumber);
        assertEquals(0, gs.phase);
        // The turn-1 group ran: the bat keeps its tint.
        assertEquals(1, gs.enemies[1].effects.size());
    }

    @Test
    public void battleEndsInVictoryDefeatOrEscape()
    {
        gs.inputEnabled = false;
        gs.step(0);
        // Killing every enemy reveals the hidden slime once (an event), then wins.
        for (int i = 0; i < 3 && gs.phase == 1; i++)
        {
            for (int k = 0; k < gs.enemyCount; k++)
            {
                gs.enemies[k].stats.hp = 0;
            }
            gs.actionStep = 3;
            gs.step(0);
        }
        assertEquals(3, gs.phase);
        // After the loop, run() pays out 32 gold, raises both heroes to level 2 and clears
        // GameState.instance.
        gs.run();
        assertEquals(32, ann.stats.gold);
        assertEquals(2, ann.stats.level);
        assertEquals(2, bo.stats.level);
        assertNull(GameState.instance);

        setUp();
        gs.inputEnabled = false;
        gs.step(0);
        // With both heroes at 0 HP, ending the turn leaves the battle in phase 4.
        ann.stats.hp = bo.stats.hp = 0;
        gs.actionStep = 3;
        gs.step(0);
        assertEquals(4, gs.phase);

        setUp();
        // Agility 255 for both heroes makes the escape succeed. Three DOWNs reach the fourth menu
        // entry and FIRE picks it, giving phase 5.
        ann.stats.agility = bo.stats.agility = 255;
        gs.step(DOWN);
        gs.step(DOWN);
        gs.step(DOWN);
        gs.step(FIRE);
        assertEquals(5, gs.phase);
    }

    @Test
    public void groupConditions()
    {
        ActionGroup turn = new ActionGroup(2, -1, 0, -1, 0);
        // Arguments run turn, enemy id and percent, hero index and percent; -1 switches a
        // condition off.
        ActionGroup enemy = new ActionGroup(-1, 102, 50, -1, 0);
        ActionGroup hero = new ActionGroup(-1, -1, 0, 0, 60);
        ActionGroup both = new ActionGroup(2, -1, 0, 0, 60);
        assertFalse(turn.isSatisfied() || enemy.isSatisfied() || hero.isSatisfied());
        // Turn 2, the bat at 15 HP and Ann at 72 HP make the three single groups and the combined
        // one hold. Ann at 74 HP then fails the combined group.
        gs.turnNumber = 2;
        gs.enemies[1].stats.hp = 15;
        ann.stats.hp = 72;
        assertTrue(turn.isSatisfied() && enemy.isSatisfied() && hero.isSatisfied() && both.isSatisfied());
        ann.stats.hp = 74;
        assertFalse(both.isSatisfied());
        // A group with every condition off is never satisfied.
        assertFalse(new ActionGroup(-1, -1, 0, -1, 0).isSatisfied());
    }

    @Test
    public void hpAndMpChanges()
    {
        GameScreen partyHp = action(6);
        partyHp.amount = 50;
        partyHp.positive = false;
        GameScreen partyMp = action(7);
        partyMp.amount = 10;
        GameScreen batHp = action(10);
        batHp.amount = 5;
        batHp.toAll = false;
        batHp.enemyIndex = 1;
        GameScreen enemyMp = action(11);
        enemyMp.amount = 3;
        // Worked numbers: Ann at 30 HP loses 50 and stops at 1, while Bo at 0 HP is not touched.
        // The bat goes from 20 HP to 25, enemy 0 keeps its 40 HP, and the bat's MP rises by 3 to
        // 13.
        ann.stats.hp = 30;
        bo.stats.hp = 0;
        gs.enemies[1].stats.hp = 20;
        run(partyHp, partyMp, batHp, enemyMp);
        assertEquals(1, ann.stats.hp); // never below 1
        assertEquals(0, bo.stats.hp); // the fallen stay fallen
        assertEquals(40, ann.stats.mp);
        assertEquals(25, gs.enemies[1].stats.hp);
        assertEquals(40, gs.enemies[0].stats.hp);
        assertEquals(13, gs.enemies[1].stats.mp);
    }

    @Test
    public void flashesTintsAndFullRestores()
    {
        GameScreen flash = action(5);
        flash.flashColor = 0xFFFFFF;
        GameScreen tint = action(16);
        tint.positive = false;
        tint.flashColor = 0xFF0000;
        run(flash, tint);
        assertEquals(1, ann.effects.size());
        assertEquals(1, gs.enemies[0].effects.size());
        // Ten drawn frames are enough for the flash to fade, while the tint stays until it is
        // cleared.
        for (int i = 0; i < 10; i++)
        {
            gs.drawParty();
            gs.drawEnemies();
        }
        assertEquals(0, ann.effects.size()); // the flash is gone
        assertEquals(1, gs.enemies[0].effects.size()); // the tint stays
        ann.stats.hp = 1;
        gs.enemies[0].stats.hp = 0;
        // Enemy 0 is dead and hidden here, so action 18 has to restore its HP, clear its tint and
        // show its view again.
        GameScreen.hideEnemy(0);
        run(action(17), action(18));
        assertEquals(120, ann.stats.hp);
        assertEquals(40, gs.enemies[0].stats.hp);
        assertEquals(0, gs.enemies[0].effects.size());
        assertTrue(gs.enemies[0].view.isVisible());
    }

    @Test
    public void skillsAndEquipmentChange()
    {
        GameScreen give = action(12);
        give.actorId = 1;
        give.skillName = "Heal";
        GameScreen take = action(12);
        take.actorId = 1;
        take.skillName = "Mark";
        take.positive = false;
        GameScreen strip = action(9);
        strip.actorId = 1;
        strip.itemIndex = 1;
        strip.removeCount = 1;
        // Give, take and strip act on hero id 1, which is Ann. Stripping slot 1 empties that slot
        // and appends {7, 1} to the inventory.
        run(give, take, strip);
        assertTrue(ann.stats.skills().contains("Heal"));
        assertFalse(ann.stats.skills().contains("Mark"));
        assertNull(ann.stats.equipmentAt(1));
        int[] last = (int[]) gs.inventory.entries.lastElement();
        assertArrayEquals(new int[] { 7, 1 }, last);
    }

    @Test
    public void statChangesTouchOnlyTheirStat()
    {
        GameScreen heroExp = action(4);
        heroExp.actorId = 1;
        // Stat type 1 on a hero adds experience only. Ten points leave Ann at level 1 and her
        // attack at 30, and stat type 2 on the bat raises its attack to 40 while its defense stays
        // 8.
        heroExp.statType = 1;
        heroExp.amount = 10;
        GameScreen batAttack = action(13);
        batAttack.enemyIndex = 1;
        batAttack.statType = 2;
        batAttack.amount = 10;
        run(heroExp, batAttack);
        assertEquals(10, ann.stats.exp);
        assertEquals(30, ann.stats.attack);
        assertEquals(1, ann.stats.level);
        assertEquals(40, gs.enemies[1].stats.attack);
        assertEquals(8, gs.enemies[1].stats.defense);
    }

    @Test
    public void enemiesTransformAndAppearHeroesAreReplaced()
    {
        Actor bat = gs.enemies[1];
        // The bat's bottom edge before the change. The transform to id 103 must keep it in place,
        // so posY moves by the change in height.
        int feet = bat.posY + bat.view.getHeight();
        GameScreen drop = action(8);
        drop.enemyIndex = 1;
        drop.transformId = 103;
        GameScreen reveal = action(15);
        reveal.enemyIndex = 2;
        GameScreen replace = action(19);
        replace.actorId = 2;
        // Replaces hero id 2, Bo, with stats 3; his name becomes "Cid" and his view becomes 24
        // pixels wide.
        replace.newStatsId = 3;
        run(drop, reveal, replace);
        assertEquals(103, bat.stats.id);
        assertEquals(feet, bat.posY + bat.view.getHeight());
        assertEquals(40, gs.enemies[2].stats.hp);
        assertTrue(gs.enemies[2].view.isVisible());
        assertEquals("Cid", bo.stats.name);
        assertEquals(24, bo.view.getWidth());
    }

    @Test
    public void screenEffectsMessagesAndBackdrop()
    {
        int x = gs.battleLayer.getX();
        Object old = gs.battleLayer;
        GameScreen se = action(20);
        se.effectName = "animation00002.png";
        se.frameCount = 5;
        se.frameWidth = se.frameHeight = 24;
        GameScreen shake = action(21);
        GameScreen message = action(1);
        message.text = "Slimes block the way!";
        GameScreen backdrop = action(3);
        backdrop.mapName = "cave.png";
        // Animation, shake, message, backdrop and slot 0 run in one group. Changing the backdrop
        // builds a new battle layer but keeps its x offset.
        run(se, shake, message, backdrop, action(0));
        assertNotSame(old, gs.battleLayer);
        assertEquals(x, gs.battleLayer.getX());
    }

    @Test
    public void musicChangesWithAFade()
    {
        // Audio is switched on before a new GameState is built, so the battle starts its own music
        // player.
        AudioHelper.enabled = true;
        gs = new GameState(1);
        Player first = gs.player;
        assertEquals(Player.STARTED, first.getState());
        GameScreen music = action(2);
        music.musicName = "boss.mid";
        // With fadeOut set, the old player ends up closed and a new one is started.
        music.fadeOut = true;
        run(music);
        assertNotSame(first, gs.player);
        assertEquals(Player.CLOSED, first.getState());
        assertEquals(Player.STARTED, gs.player.getState());
        // Music that is not there stops the old track and plays nothing.
        GameScreen none = action(2);
        none.musicName = "none.mid";
        run(none);
        assertEquals(Player.CLOSED, gs.player.getState());
    }

    @Test
    public void inputOffMakesHeroesAttackAndAForcedActionActsAtOnce()
    {
        // Action 24 switches input off. The next step then has the heroes choose their own
        // commands, and Ann is given state 0.
        run(action(24));
        gs.step(0);
        assertEquals(1, gs.phase);
        assertEquals(0, ann.state);
        // A hero who is not in the party changes no one.
        GameScreen stranger = action(22);
        stranger.actorId = 3;
        stranger.newState = 2;
        run(stranger);
        assertEquals(0, ann.state);
        // Action 23 switches input back on.
        run(action(23));
        assertTrue(gs.inputEnabled);
        // An evade of -1000 lets the bat's attack hit both heroes.
        ann.stats.evade = bo.stats.evade = -1000;
        GameScreen forced = action(22);
        forced.targetSide = 1;
        forced.enemyIndex = 1;
        forced.newState = 0;
        // A target index of -1 with side 1 makes the bat attack the party, and actNow runs it
        // inside the group. The HP total must drop, the bat's state 3 is kept, and the bat stands
        // first in the order.
        forced.targetIndex = -1;
        forced.actNow = true;
        int hp = ann.stats.hp + bo.stats.hp;
        gs.enemies[1].state = 3;
        run(forced);
        assertTrue(ann.stats.hp + bo.stats.hp < hp);
        assertEquals(3, gs.enemies[1].state);
        assertArrayEquals(new int[] { 1, 1 }, gs.order[0]);
    }

    @Test
    public void everyAnimationModePlaysATurn()
    {
        // {side, index, command, id}: the built-in sequence, the Staff's script 1 and scripts
        // 2 to 16 through skills and items.
        int[][] turns = { { 0, 0, 0, 1 }, { 0, 1, 0, 1 }, { 1, 0, 1, 10 }, { 0, 1, 1, 3 }, { 0, 1, 1, 6 }, { 0, 0, 1, 2 },
                { 1, 1, 0, 11 }, { 0, 0, 1, 7 }, { 0, 1, 1, 4 }, { 1, 1, 1, 12 }, { 0, 0, 1, 5 }, { 0, 1, 2, 3 },
                { 0, 1, 2, 4 }, { 0, 0, 1, 8 }, { 0, 1, 1, 9 }, { 0, 1, 2, 5 }, { 0, 1, 2, 6 } };
        gs.phase = 1;
        for (int[] t : turns)
        {
            Actor a = (t[0] == 0 ? gs.party : gs.enemies)[t[1]];
            // Full HP keeps the actor standing. A one-entry order with actionStep 0 makes
            // advanceAction start this actor's turn.
            a.stats.hp = a.stats.maxHp;
            a.state = (byte) t[2];
            a.actionId = t[3];
            a.target = 0;
            gs.order = new int[][] { { t[0], t[1] } };
            gs.orderIndex = 0;
            gs.actionStep = 0;
            gs.advanceAction();
            // Only Ann's sword attack plays the built-in sequence; each script has six frames.
            assertEquals(t == turns[0] ? 0 : 7, AnimationPlayer.script == null ? 0 : AnimationPlayer.script.length);
            finishTurn();
            // When the turn ends, the actor's view must be back at its home position, whatever the
            // animation moved.
            assertEquals(a.posX, a.view.getX());
            assertEquals(a.posY, a.view.getY());
        }
    }
}
