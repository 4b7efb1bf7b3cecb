package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * An item of the database's item table: a weapon or armour in a slot, or a potion used in battle.
 */
public final class Equipment
{
    public int id;
    public String name;
    /**
     * 1 and 2 heal (one ally, all allies), 3 and 4 revive (one fallen ally, all fallen allies);
     * other kinds are equipment.
     */
    public int kind;
    public int power;
    public int divisor;
    public int mpDelta;
    public int animation;
    public int[] amounts;
    public int[] kinds;
    public int[] turns;
    public int[] removeChances;

    public Equipment(int id, DataInputStream in)
    {
        this.id = id;
        try
        {
            name = in.readUTF();
            kind = in.readInt();
            power = in.readInt();
            divisor = in.readInt();
            mpDelta = in.readInt();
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
