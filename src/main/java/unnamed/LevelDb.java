package unnamed;

import current.RPGMIDlet;

/**
 * The heroes' level table: row L holds the exp needed to pass level L and the stats at level L.
 */
public final class LevelDb
{
    private static LevelDb instance;

    public static LevelDb get()
    {
        if (instance == null)
        {
            instance = new LevelDb();
        }
        return instance;
    }

    /**
     * {expNeeded, maxHp, attack, defense, speed, magic, luck, evade, resist, hpRegen}, or null
     * past the table.
     */
    public int[] find(int id, int level)
    {
        int[][] rows = (int[][]) RPGMIDlet.instance.database.levels.get(new Integer(id));
        if (rows == null || level < 1 || level > rows.length)
        {
            return null;
        }
        return rows[level - 1];
    }
}
