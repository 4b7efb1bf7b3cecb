package unnamed;

/**
 * The words of the level-up messages.
 */
public final class TextTable
{
    /**
     * Labels of maxHp, attack, defense, speed, magic, luck, evade, resist and hpRegen, in that
     * order.
     */
    public static String[] statLabels()
    {
        return new String[] { "Max HP +", "Attack +", "Defense +", "Speed +", "Magic +", "Luck +", "Evade +", "Resist +", "Regen +" };
    }

    public static String levelUpText()
    {
        return " levels up!";
    }

    public static String learnText()
    {
        return "Learned ";
    }
}
