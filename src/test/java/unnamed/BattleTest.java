package unnamed;

import static org.junit.Assert.*;

import current.RPGMIDlet;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/**
 * The battle on the shipped data: troop 1 holds two slimes (the second hidden) and a bat; the
 * party is Ann and Bo.
 */
public class BattleTest
{
    GameState gs;
    Actor ann;
    Actor bo;
    Actor slime;
    Actor bat;
    BattleCalc calc = new BattleCalc();

    @Before
    public void setUp()
    {
        Emu.game();
        new Engine();
        gs = new GameState(1);
        ann = gs.party[0];
        bo = gs.party[1];
        slime = gs.enemies[0];
        bat = gs.enemies[1];
    }

    // Resolves one action the way a turn does: skill or item set, then each target.
    void act(Actor a, int state, int id, Actor target)
    {
        a.state = (byte) state;
        a.actionId = id;
        if (state == 2)
        {
            gs.equipment = RPGMIDlet.instance.database.getEquipment(id);
        }
        else
        {
            gs.skill = new Skill(id);
        }
        calc.resolveAttack(a, target);
        if (calc.hit)
        {
            calc.applyAction(a, target);
        }
    }

    @Test
    public void attackDamagesAndHoldsHpAtZero()
    {
        ann.stats.hit = 1000;
        ann.stats.luck = 0;
        act(ann, 0, 1, bat);
        // attack 30+20 against guard 8 + speed 5: BP (50 - 13/2) / 2 = 22, give or take 1
        assertTrue(calc.hit);
        assertTrue(calc.damage >= 21 && calc.damage <= 23);
        assertEquals(30 - calc.damage, bat.stats.hp);
        bat.stats.hp = 5;
        act(ann, 0, 1, bat);
        assertEquals(0, bat.stats.hp);
    }

    @Test
    public void hitNeedsAccuracyAboveEvasionUnlessShielded()
    {
        ann.stats.hit = 5;
        for (int i = 0; i < 30; i++)
        {
            act(ann, 0, 1, bat);
            assertFalse(calc.hit);
        }
        act(bo, 1, 8, bat); // Mark puts the shield (kind 1) on the bat
        assertTrue(Buff.hasShield(bat.buffs));
        bat.buffs.setSize(1);
        ((Buff) bat.buffs.elementAt(0)).removeChance = 0;
        act(ann, 0, 1, bat);
        assertTrue(calc.hit);
    }

    @Test
    public void damageBranches()
    {
        ann.stats.hit = 1000;
        ann.stats.luck = 1000; // every attack is critical: twice BP 22, give or take 2
        bat.stats.hp = bat.stats.maxHp = 500;
        act(ann, 0, 1, bat);
        assertTrue(calc.critical);
        assertTrue(calc.damage >= 42 && calc.damage <= 46);
        ann.stats.luck = 0;
        bat.stats.defense = 101; // attack below half the defence: always 1
        act(ann, 0, 1, bat);
        assertEquals(1, calc.damage);
        bat.stats.defense = 80; // attack 50 under the guard floor 48: at most 1
        bat.stats.speed = 10;
        act(ann, 0, 1, bat);
        assertTrue(calc.damage <= 1);
    }

    @Test
    public void skillsDamageHealAndRevive()
    {
        bat.stats.hp = bat.stats.maxHp = 100;
        act(ann, 1, 2, bat); // Fire: 40 * 110% = 44, give or take 10%
        assertTrue(100 - bat.stats.hp >= 39 && 100 - bat.stats.hp <= 48);
        ann.stats.hp = 100;
        act(bo, 1, 3, ann); // Heal 40 stops at maxHp
        assertEquals(120, ann.stats.hp);
        ann.stats.hp = 0;
        act(bo, 1, 3, ann); // Heal passes over the fallen
        assertEquals(0, ann.stats.hp);
        act(bo, 1, 4, ann); // Revive
        assertEquals(30, ann.stats.hp);
    }

    @Test
    public void itemsHealReviveAndRestoreMp()
    {
        ann.stats.hp = 100;
        act(bo, 2, 3, ann); // Potion 50 stops at maxHp
        assertEquals(120, ann.stats.hp);
        act(bo, 2, 5, ann); // Phoenix only works on the fallen
        assertFalse(calc.hit);
        ann.stats.hp = 0;
        act(bo, 2, 3, ann);
        assertFalse(calc.hit);
        act(bo, 2, 5, ann);
        assertEquals(40, ann.stats.hp);
        ann.stats.mp = 0;
        act(bo, 2, 6, ann); // Ether
        assertEquals(20, ann.stats.mp);
        assertEquals(-20, calc.damage);
    }

    @Test
    public void buffsChangeModifiersAndWearOff()
    {
        act(bo, 1, 6, ann); // Guard: defence +50 and +20 for 3 rounds
        int[] mods = Buff.collectMods(ann.buffs);
        assertEquals(150, mods[7]);
        assertEquals(120, mods[3]);
        assertEquals(100, mods[6]);
        Buff.endRound(ann.buffs);
        Buff.endRound(ann.buffs);
        assertEquals(2, ann.buffs.size());
        Buff.endRound(ann.buffs);
        assertEquals(0, ann.buffs.size());
        // An attack drops each buff with its own remove chance.
        ann.stats.hit = 1000;
        act(bo, 1, 8, bat);
        ((Buff) bat.buffs.elementAt(0)).removeChance = 0;
        ((Buff) bat.buffs.elementAt(1)).removeChance = 100;
        ((Buff) bat.buffs.elementAt(2)).removeChance = 100;
        act(ann, 0, 1, bat);
        assertEquals(1, bat.buffs.size());
        assertEquals(1, ((Buff) bat.buffs.elementAt(0)).kind);
    }

    @Test
    public void levelUpsGiveStatsMessagesAndSkills()
    {
        Stats s = ann.stats;
        Vector m = new Vector();
        s.exp = 25;
        BattleCalc.advanceLevels(s, m);
        assertEquals(2, s.level);
        assertEquals(5, s.exp);
        assertEquals(140, s.maxHp);
        assertEquals("Ann levels up!", m.elementAt(0));
        assertTrue(m.contains("Max HP +20"));
        assertTrue(m.contains("Learned Blaze"));
        assertTrue(s.skills().contains("Blaze"));
        // Several levels at once, announced once.
        m.removeAllElements();
        s.exp = 40 + 80 + 10;
        BattleCalc.advanceLevels(s, m);
        assertEquals(4, s.level);
        assertEquals(10, s.exp);
        assertEquals(1, count(m, "Ann levels up!"));
        // At maxLevel nothing happens, and a hero with no table does not level.
        s.level = 5;
        s.exp = 9999;
        m.removeAllElements();
        BattleCalc.advanceLevels(s, m);
        Stats cid = RPGMIDlet.instance.database.findStats(3);
        cid.exp = 9999;
        BattleCalc.advanceLevels(cid, m);
        assertEquals(0, m.size());
        assertEquals(1, cid.level);
    }

    static int count(Vector v, Object o)
    {
        int n = 0;
        for (int i = 0; i < v.size(); i++)
        {
            n += v.elementAt(i).equals(o) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void escapeChanceFollowsAgility()
    {
        ann.stats.agility = bo.stats.agility = 200;
        for (int i = 0; i < 50; i++)
        {
            assertTrue(BattleCalc.rollEscape(gs.party, gs.enemies));
        }
        ann.stats.agility = bo.stats.agility = 1;
        int won = 0;
        for (int i = 0; i < 200; i++)
        {
            won += BattleCalc.rollEscape(gs.party, gs.enemies) ? 1 : 0;
        }
        assertTrue(won < 20);
    }

    @Test
    public void spritesGiveAnimationsAndBuffers()
    {
        Animation a = Sprites.getAnimation(3);
        assertEquals("animation00001.png", a.image);
        assertEquals(4, a.frames);
        assertNull(Sprites.getAnimation(17));
        Sprites s = new Sprites();
        assertEquals(50, s.getBuffer(43).length);
        assertSame(s.getBuffer(43), s.getBuffer(43));
    }
}
