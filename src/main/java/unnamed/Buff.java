package unnamed;

import java.util.Vector;

/**
 * A timed change to one of a battler's modifiers. Its kind is the index of the modifier in
 * collectMods; kind 1 is the shield that makes every attack hit.
 */
public final class Buff
{
    public int kind;
    public int amount;
    public int turns;
    public int removeChance;

    /**
     * Each of the 13 modifiers is 100 plus the amounts of the buffs of that kind.
     */
    public static int[] collectMods(Vector buffs)
    {
        int[] mods = new int[13];
        for (int i = 0; i < mods.length; i++)
        {
            mods[i] = 100;
        }
        for (int i = 0; i < buffs.size(); i++)
        {
            Buff b = (Buff) buffs.elementAt(i);
            mods[b.kind] += b.amount;
        }
        return mods;
    }

    public static boolean hasShield(Vector buffs)
    {
        for (int i = 0; i < buffs.size(); i++)
        {
            if (((Buff) buffs.elementAt(i)).kind == 1)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds one buff per entry; removeChances[i] is its removeChance. Null arrays add none.
     */
    public static void applyEffects(Actor actor, int[] amounts, int[] kinds, int[] turns, int[] removeChances)
    {
        if (amounts == null)
        {
            return;
        }
        for (int i = 0; i < amounts.length; i++)
        {
            Buff b = new Buff();
            b.amount = amounts[i];
            b.kind = kinds[i];
            b.turns = turns[i];
            b.removeChance = removeChances[i];
            actor.buffs.addElement(b);
        }
    }

    /**
     * Takes one turn from every buff at the end of a round and drops those at 0.
     */
    public static void endRound(Vector buffs)
    {
        for (int i = buffs.size() - 1; i >= 0; i--)
        {
            if (--((Buff) buffs.elementAt(i)).turns <= 0)
            {
                buffs.removeElementAt(i);
            }
        }
    }

    /**
     * Puts colour effects on the actor as {colour, percent, frames}: a tint stays (frames -1) until
     * the effects are cleared, a flash shows for a few frames.
     */
    public static void applyFlash(Actor actor, int[] tint, byte[] tintPct, int[] flash, byte[] flashPct)
    {
        if (tint != null)
        {
            actor.effects.addElement(new int[] { tint[0], tintPct[0], -1 });
        }
        if (flash != null)
        {
            actor.effects.addElement(new int[] { flash[0], flashPct[0], 6 });
        }
        actor.refresh();
    }
}
