package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The game's tables, read once from /data/db. Monster, skill and item records stay as bytes and
 * are read by Stats, Skill and Equipment each time one is made.
 */
public final class Database
{
    public Vector statsList = new Vector();
    public Hashtable monsters = new Hashtable();
    public Hashtable skills = new Hashtable();
    public Hashtable items = new Hashtable();
    public Hashtable levels = new Hashtable();
    public int[] party;
    public Inventory inventory = new Inventory();

    public Database()
    {
        try
        {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/data/db"));
            // Heroes keep one Stats each for the whole game, in the order of the file.
            for (int n = in.readShort(); n > 0; n--)
            {
                int id = in.readInt();
                in.readShort();
                statsList.addElement(new Stats(id, in));
            }
            readTable(in, monsters);
            readTable(in, skills);
            readTable(in, items);
            for (int n = in.readShort(); n > 0; n--)
            {
                int id = in.readInt();
                int[][] rows = new int[in.readShort()][];
                for (int i = 0; i < rows.length; i++)
                {
                    rows[i] = new int[10];
                    for (int j = 0; j < 10; j++)
                    {
                        rows[i][j] = in.readInt();
                    }
                }
                levels.put(new Integer(id), rows);
            }
            party = readInts(in);
            for (int n = in.readShort(); n > 0; n--)
            {
                inventory.addItem(in.readInt(), in.readInt());
            }
            in.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    // Each record is an int id, a short length and that many bytes.
    private static void readTable(DataInputStream in, Hashtable table) throws IOException
    {
        int n = in.readShort();
        for (int i = 0; i < n; i++)
        {
            int id = in.readInt();
            byte[] b = new byte[in.readShort()];
            in.readFully(b);
            table.put(new Integer(id), b);
        }
    }

    /**
     * The record of that id in a table, or null when there is none.
     */
    public DataInputStream record(Hashtable table, int id)
    {
        byte[] b = (byte[]) table.get(new Integer(id));
        return b == null ? null : new DataInputStream(new ByteArrayInputStream(b));
    }

    /**
     * A short count followed by that many ints; a count of 0 gives null.
     */
    public static int[] readInts(DataInputStream in) throws IOException
    {
        int n = in.readShort();
        if (n == 0)
        {
            return null;
        }
        int[] v = new int[n];
        for (int i = 0; i < n; i++)
        {
            v[i] = in.readInt();
        }
        return v;
    }

    public Stats findStats(int id)
    {
        for (int i = 0; i < statsList.size(); i++)
        {
            if (((Stats) statsList.elementAt(i)).id == id)
            {
                return (Stats) statsList.elementAt(i);
            }
        }
        return null;
    }

    public Equipment getEquipment(int id)
    {
        DataInputStream in = record(items, id);
        return in == null ? null : new Equipment(id, in);
    }

    /**
     * The id of the skill with that name, or 0.
     */
    public int skillId(String name)
    {
        for (java.util.Enumeration e = skills.keys(); e.hasMoreElements();)
        {
            int id = ((Integer) e.nextElement()).intValue();
            if (new Skill(id).name.equals(name))
            {
                return id;
            }
        }
        return 0;
    }
}
