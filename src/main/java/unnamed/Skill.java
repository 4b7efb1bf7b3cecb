package unnamed;

import current.RPGMIDlet;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A skill read from the database's skill table.
 */
public final class Skill
{
    public String name;
    public String message;
    public int power;
    public int variance;
    /**
     * 0 self, 1 one ally, 2 all allies, 3 one fallen ally, 4 all fallen allies, 5 one enemy, 6 all
     * enemies.
     */
    public int targetType;
    /**
     * The animation script played; 0 is the built-in sequence.
     */
    public int animation;
    public int[] amounts;
    public int[] kinds;
    public int[] turns;
    public int[] removeChances;

    public Skill(int id)
    {
        Database db = RPGMIDlet.instance.database;
        DataInputStream in = db.record(db.skills, id);
        try
        {
            name = in.readUTF();
            message = in.readUTF();
            power = in.readInt();
            variance = in.readInt();
            targetType = in.readInt();
            animation = in.readInt();
            amounts = Database.readInts(in);
            kinds = Database.readInts(in);
            turns = Database.readInts(in);
            removeChances = Database.readInts(in);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
