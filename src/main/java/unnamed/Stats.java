package unnamed;

import current.RPGMIDlet;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * One battler's numbers: a hero from the database, or a monster made for one battle.
 */
public final class Stats
{
    public int id;
    public String name;
    public String image;
    public int spriteY;
    public int hp;
    public int mp;
    public int maxHp;
    public int maxMp;
    public int exp;
    public int expNeeded;
    public int level;
    public int maxLevel;
    public int attack;
    public int defense;
    public int agility;
    public int speed;
    public int magic;
    public int luck;
    public int evade;
    public int resist;
    public int hpRegen;
    public int hit;
    public int gold;
    public int steps;
    public int basicAction;
    /**
     * Item ids by equipment slot; 0 is an empty slot.
     */
    public int[] itemIds;
    /**
     * Rows of [level, skill to learn, skill to forget or 0].
     */
    public int[][] learnedSkills;
    private Vector skills = new Vector();

    /**
     * Reads a record of the hero or monster table; the fields come in declaration order.
     */
    public Stats(int id, DataInputStream in)
    {
        this.id = id;
        try
        {
            name = in.readUTF();
            image = in.readUTF();
            spriteY = in.readInt();
            hp = in.readInt();
            mp = in.readInt();
            maxHp = in.readInt();
            maxMp = in.readInt();
            exp = in.readInt();
            expNeeded = in.readInt();
            level = in.readInt();
            maxLevel = in.readInt();
            attack = in.readInt();
            defense = in.readInt();
            agility = in.readInt();
            speed = in.readInt();
            magic = in.readInt();
            luck = in.readInt();
            evade = in.readInt();
            resist = in.readInt();
            hpRegen = in.readInt();
            hit = in.readInt();
            gold = in.readInt();
            steps = in.readInt();
            basicAction = in.readInt();
            itemIds = Database.readInts(in);
            learnedSkills = new int[in.readShort()][];
            for (int i = 0; i < learnedSkills.length; i++)
            {
                learnedSkills[i] = new int[] { in.readInt(), in.readInt(), in.readInt() };
            }
            for (int n = in.readShort(); n > 0; n--)
            {
                skills.addElement(in.readUTF());
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public int attackPower()
    {
        return attack;
    }

    public int defensePower()
    {
        return defense;
    }

    public int guard()
    {
        return defense;
    }

    public int evasion()
    {
        return evade;
    }

    public int criticalRate()
    {
        return luck;
    }

    public int magicBonus()
    {
        return magic;
    }

    /**
     * The share of magic damage resisted, in percent.
     */
    public int magicResist()
    {
        return resist;
    }

    public int agility()
    {
        return agility;
    }

    public int accuracy()
    {
        return hit;
    }

    /**
     * hp + d, held within 0..maxHp.
     */
    public int calcHp(int d)
    {
        return Math.max(0, Math.min(hp + d, maxHp));
    }

    public int calcMp()
    {
        return Math.max(0, Math.min(mp, maxMp));
    }

    /**
     * The names of the skills known.
     */
    public Vector skills()
    {
        return skills;
    }

    public void learnSkill(String name)
    {
        if (!skills.contains(name))
        {
            skills.addElement(name);
        }
    }

    public void forgetSkill(String name)
    {
        skills.removeElement(name);
    }

    /**
     * The equipment in the slot, or null for an empty slot.
     */
    public Equipment equipmentAt(int slot)
    {
        if (itemIds == null || slot >= itemIds.length || itemIds[slot] == 0)
        {
            return null;
        }
        return RPGMIDlet.instance.database.getEquipment(itemIds[slot]);
    }

    /**
     * Empties the slot; a count of 0 leaves it.
     */
    public void removeItem(int index, int count)
    {
        if (count != 0)
        {
            itemIds[index] = 0;
        }
    }
}
