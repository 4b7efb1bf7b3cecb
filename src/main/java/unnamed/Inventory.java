package unnamed;

import java.util.Vector;

/**
 * The party's items as {item id, count}, kept by the Database across battles.
 */
public final class Inventory
{
    public Vector entries = new Vector();

    public void addItem(int id, int count)
    {
        for (int i = 0; i < entries.size(); i++)
        {
            int[] e = (int[]) entries.elementAt(i);
            if (e[0] == id)
            {
                e[1] += count;
                return;
            }
        }
        entries.addElement(new int[] { id, count });
    }
}
