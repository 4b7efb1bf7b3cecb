/*
 * Builds the game's binary resources in code and writes them under one directory. The outputs are
 * a database file of heroes, monsters, skills, items, level rows and starting inventory; a file
 * per troop and per script; solid-colour PNGs; and two MIDI tunes, with MapGen writing the map
 * last. Everything goes through DataOutputStream, so numbers are big-endian and strings are
 * modified UTF-8 behind a two-byte length. Table entries are framed by record as an id plus a byte
 * length, and every list is preceded by a short count. MapTest compares this output byte for byte
 * with src/main/resources, so changing any value or the order of any write changes what must ship.
 */
package unnamed;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

/**
 * Writes the game's binary resources: /data/db, /troop/<id>, /text/<id>, the battle images and
 * music (and, through MapGen, the map). Run with the resources folder as its argument; the shipped
 * files are its output.
 */
public class DataGen
{
    public static void main(String[] args) throws Exception
    {
        // With no argument the files are written straight into the project's resource folder,
        // replacing the files there.
        write(new File(args.length > 0 ? args[0] : "src/main/resources"));
    }

    static void write(File dir) throws Exception
    {
        // db writes to this stream and closes it itself at its end.
        db(out(dir, "data/db"));
        troops(dir);
        texts(dir);
        images(dir);
        // The base keys are MIDI note numbers, so the boss tune at 48 is the same melody one
        // octave below the battle tune at 60.
        music(new File(dir, "sound/battle.mid"), 60);
        music(new File(dir, "sound/boss.mid"), 48);
        MapGen.write(dir);
    }

    /**
     * Parent folders are created first, so a name such as "troop/1" works in an empty directory;
     * the caller owns the returned stream and must close it.
     */
    static DataOutputStream out(File dir, String name) throws IOException
    {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        return new DataOutputStream(new FileOutputStream(f));
    }

    static void ints(DataOutputStream o, int[] v) throws IOException
    {
        // A null array is written as an empty list: a count of 0 and no elements.
        o.writeShort(v == null ? 0 : v.length);
        for (int i = 0; v != null && i < v.length; i++)
        {
            o.writeInt(v[i]);
        }
    }

    // A table record: its id, then its fields as the class reads them, behind their length.
    static void record(DataOutputStream o, int id, Object... fields) throws IOException
    {
        // Fields are buffered in memory first so their total byte length can be written ahead of
        // them.
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream r = new DataOutputStream(b);
        for (Object f : fields)
        {
            if (f instanceof String)
            {
                r.writeUTF((String) f);
            }
            else if (f instanceof Integer)
            {
                r.writeInt((Integer) f);
            }
            else if (f instanceof int[][])
            {
                // A two-dimensional array is written flat behind its row count only, so the reader
                // must know the row width; the learn rows {{2, 5, 0}} become count 1, then 2, 5,
                // 0.
                r.writeShort(((int[][]) f).length);
                for (int[] row : (int[][]) f)
                {
                    for (int v : row)
                    {
                        r.writeInt(v);
                    }
                }
            }
            else if (f instanceof String[])
            {
                r.writeShort(((String[]) f).length);
                for (String s : (String[]) f)
                {
                    r.writeUTF(s);
                }
            }
            else
            {
                // Anything else is treated as an int array, including null; col returns null for a
                // skill or item with no buffs, so each of those buff columns becomes an empty
                // list.
                ints(r, (int[]) f);
            }
        }
        o.writeInt(id);
        // The record length is stored in two bytes, after the id, so a reader can skip a record
        // without parsing its fields.
        o.writeShort(b.size());
        o.write(b.toByteArray());
    }

    // Stats: name, image, spriteY, hp, mp, maxHp, maxMp, exp, expNeeded, level, maxLevel, attack,
    // defense, agility, speed, magic, luck, evade, resist, hpRegen, hit, gold, steps, basicAction,
    // then the item slots, the learned-skill rows and the skills known.
    static void stats(DataOutputStream o, int id, String name, String image, int hp, int mp, int exp, int expNeeded,
            int maxLevel, int[] fight, int gold, int basic, int[] slots, int[][] learn, String... skills) throws IOException
    {
        // Slots 0 to 10 hold the head, 11 to 20 the ten fight values, and 21 to 26 gold, steps,
        // basicAction, slots, learn rows and skills, for 27 in total.
        Object[] f = new Object[27];
        // A new character starts with spriteY 0, maxHp equal to hp, maxMp equal to mp, and level
        // 1.
        Object[] head = { name, image, 0, hp, mp, hp, mp, exp, expNeeded, 1, maxLevel };
        System.arraycopy(head, 0, f, 0, head.length);
        // fight must have at least ten entries, in the order given in db's comment.
        for (int i = 0; i < 10; i++)
        {
            f[11 + i] = fight[i];
        }
        f[21] = gold;
        f[22] = 0;
        f[23] = basic;
        f[24] = slots;
        f[25] = learn;
        f[26] = skills;
        record(o, id, f);
    }

    // A skill: name, message, power, variance, target type, animation, then its buffs as
    // {amount, kind, turns, remove chance} rows.
    static void skill(DataOutputStream o, int id, String name, int power, int variance, int type, int anim, int[]... buffs)
            throws IOException
    {
        // The name is written twice, filling both the name and the message field.
        record(o, id, name, name, power, variance, type, anim, col(buffs, 0), col(buffs, 1), col(buffs, 2), col(buffs, 3));
    }

    // An item: name, kind, power, divisor, MP change, animation, then its buffs.
    static void item(DataOutputStream o, int id, String name, int kind, int power, int mp, int anim, int[]... buffs)
            throws IOException
    {
        // The divisor field is fixed at 2 for every item.
        record(o, id, name, kind, power, 2, mp, anim, col(buffs, 0), col(buffs, 1), col(buffs, 2), col(buffs, 3));
    }

    /**
     * Builds column c from the buff rows; for Guard's rows {50, 7, 3, 0} and {20, 3, 3, 0}, column
     * 0 is {50, 20} and column 1 is {7, 3}.
     */
    static int[] col(int[][] rows, int c)
    {
        if (rows.length == 0)
        {
            return null;
        }
        int[] v = new int[rows.length];
        for (int i = 0; i < rows.length; i++)
        {
            v[i] = rows[i][c];
        }
        return v;
    }

    /**
     * The table counts written before each section are literal numbers, so each must match the
     * number of stats, skill or item calls that follow it.
     */
    static void db(DataOutputStream o) throws IOException
    {
        // fight: attack, defense, agility, speed, magic, luck, evade, resist, hpRegen, hit
        o.writeShort(3);
        // Cid, further down, passes no skill names, so his skill list is written as count 0.
        stats(o, 1, "Ann", "hero1.png", 120, 30, 0, 20, 5, new int[] { 30, 20, 40, 10, 10, 15, 10, 10, 0, 95 }, 0, 1,
                new int[] { 1, 7 }, new int[][] { { 2, 5, 0 } }, "Fire", "Focus", "Mark");
        stats(o, 2, "Bo", "hero2.png", 90, 50, 0, 25, 5, new int[] { 22, 16, 30, 8, 25, 10, 8, 20, 0, 90 }, 0, 1,
                new int[] { 2 }, new int[0][], "Heal", "Revive", "Guard", "Thunder");
        stats(o, 3, "Cid", "hero3.png", 150, 10, 0, 30, 5, new int[] { 36, 26, 20, 12, 5, 10, 5, 5, 0, 90 }, 0, 1,
                new int[] { 1 }, new int[0][]);
        o.writeShort(3);
        // Monsters pass null item slots, which become an empty list; their exp is nonzero,
        // expNeeded is 0 and maxLevel is 1.
        stats(o, 101, "Slime", "slime.png", 40, 0, 15, 0, 1, new int[] { 30, 10, 20, 5, 0, 5, 5, 0, 0, 90 }, 10, 1,
                null, new int[0][]);
        // The basicAction values 11 for Bat and 12 for Golem equal the ids of Swoop and Smash in
        // the skill table, while the other characters use 1, the id of Attack.
        stats(o, 102, "Bat", "bat.png", 30, 10, 15, 0, 1, new int[] { 30, 8, 60, 5, 0, 10, 20, 0, 0, 95 }, 12, 11,
                null, new int[0][]);
        stats(o, 103, "Golem", "golem.png", 90, 40, 60, 0, 1, new int[] { 40, 30, 10, 15, 20, 5, 0, 30, 0, 85 }, 80, 12,
                null, new int[0][]);
        // Buff kinds are the modifier indexes BattleCalc reads: 1 shield (always hit), 2 and 6
        // attack, 3 and 7 defence, 8 accuracy, 9 evasion, 10 critical, 11 magic, 12 magic resist.
        o.writeShort(12);
        // A skill with no buff rows writes four empty buff lists.
        skill(o, 1, "Attack", 0, 0, 5, 0);
        skill(o, 2, "Fire", 40, 10, 5, 5);
        skill(o, 3, "Heal", -40, 0, 1, 3);
        skill(o, 4, "Revive", -30, 0, 3, 8);
        skill(o, 5, "Blaze", 25, 20, 6, 10);
        // Two buff rows: 50 of kind 7 and 20 of kind 3, each lasting 3 turns with a remove chance
        // of 0.
        skill(o, 6, "Guard", 0, 0, 2, 4, new int[] { 50, 7, 3, 0 }, new int[] { 20, 3, 3, 0 });
        skill(o, 7, "Focus", 0, 0, 0, 7, new int[] { 30, 6, 2, 0 }, new int[] { 10, 2, 2, 0 }, new int[] { 20, 8, 2, 0 },
                new int[] { 100, 10, 2, 0 });
        // Each buff row here has a remove chance of 50.
        skill(o, 8, "Mark", 0, 0, 5, 13, new int[] { 0, 1, 3, 50 }, new int[] { -30, 12, 3, 50 }, new int[] { -20, 9, 3, 50 });
        skill(o, 9, "Thunder", 20, 5, 6, 14, new int[] { -20, 11, 2, 30 });
        skill(o, 10, "Quake", 30, 0, 6, 2);
        skill(o, 11, "Swoop", 0, 0, 5, 6);
        skill(o, 12, "Smash", 0, 0, 5, 9, new int[] { -20, 7, 2, 30 });
        o.writeShort(7);
        // Item kind 10 is used for Sword and Staff and kind 11 for Buckler; the same fixed divisor
        // of 2 follows the power.
        item(o, 1, "Sword", 10, 0, 0, 0);
        item(o, 2, "Staff", 10, 0, 0, 1, new int[] { -20, 12, 2, 50 });
        item(o, 3, "Potion", 1, 50, 0, 11);
        item(o, 4, "Elixir", 2, 30, 0, 12);
        item(o, 5, "Phoenix", 3, 40, 0, 15);
        item(o, 6, "Ether", 1, 0, 20, 16);
        item(o, 7, "Buckler", 11, 0, 0, 0);
        // The level table: per hero, rows of {expNeeded, maxHp, attack, defense, speed, magic,
        // luck, evade, resist, hpRegen} for levels 1 to 5.
        o.writeShort(2);
        // Only heroes 1 and 2 get level rows, so Cid has none; the count of 2 written above must
        // match this loop's bound.
        for (int h = 1; h <= 2; h++)
        {
            o.writeInt(h);
            o.writeShort(5);
            for (int l = 0; l < 5; l++)
            {
                // Each row has ten ints. For hero 1 at l = 2 it reads 80, 160, 38, 26, 12, 12, 17,
                // 12, 12, 1, since 20 << 2 is 80 and 2 / 2 is 1. For hero 2 at l = 3, expNeeded is
                // 25 << 3 = 200 and maxHp is 135.
                int[] row = h == 1 ? new int[] { 20 << l, 120 + 20 * l, 30 + 4 * l, 20 + 3 * l, 10 + l, 10 + l, 15 + l, 10 + l, 10 + l, l / 2 }
                        : new int[] { 25 << l, 90 + 15 * l, 22 + 3 * l, 16 + 2 * l, 8 + l, 25 + 3 * l, 10, 8 + l, 20 + 2 * l, 0 };
                for (int v : row)
                {
                    o.writeInt(v);
                }
            }
        }
        // A short-counted list holding 1 and 2, the ids of the first two heroes.
        ints(o, new int[] { 1, 2 });
        // Each entry is written as a pair of ints; the first values, 3 to 6, are the ids of
        // Potion, Elixir, Phoenix and Ether.
        int[][] inventory = { { 3, 3 }, { 4, 1 }, { 5, 2 }, { 6, 2 } };
        o.writeShort(inventory.length);
        for (int[] e : inventory)
        {
            o.writeInt(e[0]);
            o.writeInt(e[1]);
        }
        o.close();
    }

    // An event group action: its slot, then the named GameScreen fields set.
    static GameScreen act(int slot, Object... fields) throws Exception
    {
        // The two effect coordinates are zeroed so they stay 0 unless an action names them.
        GameScreen a = new GameScreen(slot);
        a.effectX = 0;
        a.effectY = 0;
        for (int i = 0; i < fields.length; i += 2)
        {
            // Arguments come in name and value pairs. getField finds only public fields, and
            // Field.set unboxes the value, so a byte field needs a (byte) value, as in the
            // statType and newState arguments; a mismatched type throws IllegalArgumentException.
            GameScreen.class.getField((String) fields[i]).set(a, fields[i + 1]);
        }
        return a;
    }

    // Every parameter field of the action, in declaration order.
    static void action(DataOutputStream o, GameScreen a) throws Exception
    {
        o.writeInt(a.slot);
        for (java.lang.reflect.Field f : GameScreen.class.getDeclaredFields())
        {
            Object v = f.get(a);
            String n = f.getName();
            // Static fields and slot, ready and battle are skipped; slot has already been written
            // above.
            if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) || n.equals("slot") || n.equals("ready") || n.equals("battle"))
            {
                continue;
            }
            if (f.getType() == String.class)
            {
                // A null string is written as an empty string.
                o.writeUTF(v == null ? "" : (String) v);
            }
            else if (v instanceof Boolean)
            {
                o.writeBoolean((Boolean) v);
            }
            else if (v instanceof Byte)
            {
                o.writeByte((Byte) v);
            }
            else if (v instanceof Long)
            {
                o.writeLong((Long) v);
            }
            else if (v instanceof Integer)
            {
                o.writeInt((Integer) v);
            }
            else
            {
                // Int-array fields go through ints, so a null array becomes an empty list.
                ints(o, (int[]) v);
            }
        }
    }

    // A troop: backdrop, music, enemies as {monster, x, y, hidden, flagged}, then event groups as
    // their five conditions (turn, monster id, its HP percent, party slot, its HP percent; -1 is
    // off) and their actions.
    static void troop(File dir, int id, String backdrop, String music, int[][] enemies, Object[]... groups) throws Exception
    {
        DataOutputStream o = out(dir, "troop/" + id);
        o.writeUTF(backdrop);
        o.writeUTF(music);
        o.writeShort(enemies.length);
        for (int[] e : enemies)
        {
            // The row holds {monster, x, y, …}, but the file expects x, y, monster, so the first
            // three values are written in a different order.
            o.writeInt(e[1]);
            o.writeInt(e[2]);
            o.writeInt(e[0]);
            o.writeBoolean(e[3] != 0);
            o.writeBoolean(e[4] != 0);
        }
        o.writeShort(groups.length);
        for (Object[] g : groups)
        {
            // The five conditions are written without a count, so the reader always takes exactly
            // five ints.
            for (int c : (int[]) g[0])
            {
                o.writeInt(c);
            }
            // The action count excludes the leading conditions array.
            o.writeShort(g.length - 1);
            for (int i = 1; i < g.length; i++)
            {
                action(o, (GameScreen) g[i]);
            }
        }
        o.close();
    }

    static void troops(File dir) throws Exception
    {
        // In troop 1 the third enemy is hidden (fourth value 1). The groups fire on turn 1; on
        // monster 102 at 50 percent HP; on party slot 0 at 60 percent HP; and on turns 2 and 3.
        troop(dir, 1, "field.png", "battle.mid", new int[][] { { 101, 16, 24, 0, 0 }, { 102, 56, 64, 0, 0 }, { 101, 16, 104, 1, 0 } },
                new Object[] { new int[] { 1, -1, 0, -1, 0 }, act(1, "text", "Slimes block the way!"),
                        act(20, "effectName", "animation00002.png", "frameCount", 5, "frameWidth", 24, "frameHeight", 24, "effectX", 40, "effectY", 40, "clearAfter", true),
                        act(21, "shakeCount", 6), act(5, "flashColor", 0xFFFFFF),
                        act(16, "flashColor", 0xC04040, "positive", false, "toAll", false, "enemyIndex", 1) },
                new Object[] { new int[] { -1, 102, 50, -1, 0 }, act(15, "enemyIndex", 2), act(1, "text", "Another slime!"),
                        act(10, "amount", 10, "toAll", false, "enemyIndex", 1), act(11, "amount", 5, "toAll", false, "enemyIndex", 1) },
                new Object[] { new int[] { -1, -1, 0, 0, 60 }, act(6, "amount", 30), act(7, "amount", 10),
                        act(12, "actorId", 1, "skillName", "Heal") },
                new Object[] { new int[] { 2, -1, 0, -1, 0 }, act(24), act(0) },
                new Object[] { new int[] { 3, -1, 0, -1, 0 }, act(23),
                        act(22, "targetSide", 1, "enemyIndex", 1, "newState", (byte) 0, "targetIndex", -1, "actNow", true) });
        // In troop 2 the groups fire on turns 1 and 2, on monster 103 at 50 percent HP, and on
        // party slot 1 at 50 percent HP.
        troop(dir, 2, "field.png", "battle.mid", new int[][] { { 102, 24, 40, 0, 0 }, { 101, 56, 96, 0, 0 } },
                new Object[] { new int[] { 1, -1, 0, -1, 0 }, act(2, "musicName", "boss.mid", "fadeOut", true, "fadeIn", true),
                        act(3, "mapName", "cave.png"), act(1, "text", "The cave shakes...") },
                new Object[] { new int[] { 2, -1, 0, -1, 0 }, act(8, "enemyIndex", 0, "transformId", 103),
                        act(13, "enemyIndex", 0, "statType", (byte) 2, "amount", 10), act(4, "actorId", 2, "statType", (byte) 3, "amount", 5) },
                new Object[] { new int[] { -1, 103, 50, -1, 0 }, act(18, "toAll", false, "enemyIndex", 0),
                        act(22, "targetSide", 1, "enemyIndex", 0, "newState", (byte) 1, "skillId", 10, "targetIndex", -1, "actNow", true) },
                new Object[] { new int[] { -1, -1, 0, 1, 50 }, act(17), act(19, "actorId", 2, "newStatsId", 3),
                        act(9, "actorId", 1, "itemIndex", 1, "removeCount", 1), act(12, "actorId", 1, "skillName", "Mark", "positive", false) });
    }

    /**
     * The first pass totals the lengths to size the result and the second pass copies; cat({1, 2},
     * {3}) gives {1, 2, 3}.
     */
    static int[] cat(int[]... parts)
    {
        int n = 0;
        for (int[] p : parts)
        {
            n += p.length;
        }
        int[] v = new int[n];
        n = 0;
        for (int[] p : parts)
        {
            System.arraycopy(p, 0, v, n, p.length);
            n += p.length;
        }
        return v;
    }

    // Frame k of a six-frame script in that mode, with opcodes that the mode reads: the effect
    // frame is k % f; frames 1 and 2 move a sprite out and back (and hide and show targets).
    static int[] frame(int mode, int k, int f)
    {
        // The effect frame wraps around the animation's frame count. With f = 5, k = 5 gives 0, so
        // f must be above zero.
        int e = k % f;
        int[] out = k == 1 ? new int[] { -3, 0 } : k == 2 ? new int[] { 3, 0 } : new int[0];
        int[] none = new int[0];
        switch (mode)
        {
            case 0:
                // Mode 0 with k = 1 and f = 5 gives {1, 3, 1, 4, 5, 1, 13, 7, -3, 0}, and k = 2
                // ends in 8, 3, 0 instead.
                return cat(new int[] { 1, 3, e, 4, 5, e, 13 }, k == 1 ? new int[] { 7, -3, 0 } : k == 2 ? new int[] { 8, 3, 0 } : none);
            case 1:
                return cat(new int[] { 1, 3, e, 4, 6, e, 13 }, k == 1 ? new int[] { 9, -3, 0 } : k == 2 ? new int[] { 10, 3, 0 } : none);
            case 2:
                // Modes 2, 3, 6 and 7 add no movement at frames 1 and 2.
                return new int[] { 1, 3, e, 4, 5, e, 13 };
            case 3:
                return new int[] { 1, 3, e, 4, 6, e, 13 };
            case 4:
                return cat(new int[] { 1, 2, 1, 3, e, 4, 12, 24, 40, 5, e, 13 }, k == 1 ? new int[] { 7, -3, 0 } : k == 2 ? new int[] { 8, 3, 0 } : none);
            case 5:
                return cat(new int[] { 1, 3, e, 4, 12, 40, 60, 5, e, 13 }, k == 1 ? new int[] { 9, -3, 0 } : k == 2 ? new int[] { 10, 3, 0 } : none);
            case 6:
            case 7:
                return new int[] { 1, 2, 1, 3, e, 4, 12, 80, 70, 5, e, 13 };
            case 16:
                return cat(new int[] { 1, 5, e, 12, 24, 40, 13, 19, 21, e }, k == 1 ? new int[] { 15, -3, 0, 17, 0 } : k == 2 ? new int[] { 16, 3, 0, 17, 1 } : none);
            case 17:
                return cat(new int[] { 1, 6, e, 12, 24, 40, 13, 20, 22, e }, k == 1 ? new int[] { 15, -3, 0, 18, 0 } : k == 2 ? new int[] { 16, 3, 0, 18, 1 } : none);
            case 18:
                return cat(new int[] { 1, 5, e, 12, 100, 40, 13 }, k == 1 ? new int[] { 15, -3, 0 } : k == 2 ? new int[] { 16, 3, 0 } : none);
            case 19:
                return cat(new int[] { 1, 6, e, 12, 100, 40, 13 }, k == 1 ? new int[] { 15, -3, 0 } : k == 2 ? new int[] { 16, 3, 0 } : none);
            case 20:
                return cat(new int[] { 12, 24, 40, 5, e, 13, 19, 21, e }, k == 1 ? new int[] { 15, -3, 0, 17, 0 } : k == 2 ? new int[] { 16, 3, 0, 17, 1 } : none);
            case 21:
                return cat(new int[] { 12, 24, 40, 5, e, 13, 20, 22, e }, k == 1 ? new int[] { 15, -3, 0, 18, 0 } : k == 2 ? new int[] { 16, 3, 0, 18, 1 } : none);
            default:
                // Modes 22 and 23, which texts produces for ids 15 and 16, both fall through to
                // this default.
                return cat(new int[] { 12, 100, 60, 5, e, 13 }, k == 1 ? new int[] { 15, -3, 0 } : k == 2 ? new int[] { 16, 3, 0 } : none);
        }
    }

    // /text/<id>: the highest frame index, the mode, then the frames from the last down to 1,
    // each a length and that many shorts. Scripts 1 to 8 have modes 0 to 7, 9 to 16 modes 16 to 23.
    static void texts(File dir) throws IOException
    {
        for (int id = 1; id <= 16; id++)
        {
            // Id 8 maps to mode 7, id 9 to mode 16, and id 16 to mode 23.
            int mode = id <= 8 ? id - 1 : id + 7;
            DataOutputStream o = out(dir, "text/" + id);
            o.writeShort(6);
            o.writeShort(mode);
            // Six frames are written, for k from 5 down to 0.
            for (int k = 5; k >= 0; k--)
            {
                // The animation's frame count comes from Sprites and is looked up for the same id.
                int[] f = frame(mode, k, Sprites.getAnimation(id).frames);
                o.writeShort(f.length);
                for (int v : f)
                {
                    // Every opcode and argument is stored in two bytes, so values must lie between
                    // -32768 and 32767.
                    o.writeShort(v);
                }
            }
            o.close();
        }
    }

    static void png(File dir, String name, int w, int h, int argb) throws IOException
    {
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        // Each pixel is reached by a linear index; with w = 176, p = 177 sets column 1 of row 1.
        for (int p = 0; p < w * h; p++)
        {
            im.setRGB(p % w, p / w, argb);
        }
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        ImageIO.write(im, "png", f);
    }

    static void images(File dir) throws IOException
    {
        png(dir, "battle/field.png", 176, 160, 0xFF306830);
        png(dir, "battle/cave.png", 176, 160, 0xFF504038);
        png(dir, "battle/hero1.png", 24, 32, 0xFF3050C0);
        png(dir, "battle/hero2.png", 24, 32, 0xFF30A0A0);
        png(dir, "battle/hero3.png", 24, 32, 0xFFA06030);
        png(dir, "battle/slime.png", 32, 24, 0xFF40C040);
        png(dir, "battle/bat.png", 32, 24, 0xFF804080);
        png(dir, "battle/golem.png", 48, 48, 0xFF909090);
        png(dir, "images/current/speakwait.png", 8, 8, 0xFFFFFFFF);
        for (int id = 1; id <= 16; id++)
        {
            Animation a = Sprites.getAnimation(id);
            // The row count is frames divided by columns, rounded up; 5 frames in 3 columns need 2
            // rows, giving a 72 by 48 sheet of 24-pixel cells.
            int rows = (a.frames + a.columns - 1) / a.columns;
            // The alpha byte 0xC0 makes effect sheets partly transparent, unlike the opaque
            // sprites above.
            png(dir, "battle/effect/" + a.image, 24 * a.columns, 24 * rows, 0xC0FFE060);
        }
    }

    // A short looping tune: eight notes around the base key.
    static void music(File f, int base) throws Exception
    {
        // Four ticks per quarter note, so each two-tick note is an eighth note and the eight notes
        // span 16 ticks.
        Sequence seq = new Sequence(Sequence.PPQ, 4);
        Track t = seq.createTrack();
        // The steps are semitone offsets: 0, 4, 7 and 12 are the root, major third, fifth and
        // octave.
        int[] steps = { 0, 4, 7, 12, 7, 4, 5, 2 };
        for (int i = 0; i < steps.length; i++)
        {
            t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, base + steps[i], 90), i * 2));
            // Each note ends at the tick where the next one starts, so notes never overlap.
            t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, base + steps[i], 0), i * 2 + 2));
        }
        f.getParentFile().mkdirs();
        // File type 0 stores the single track.
        MidiSystem.write(seq, 0, f);
    }
}
