package unnamed;

/**
 * Music settings: enabled turns false once a player cannot be made.
 */
public final class AudioHelper
{
    public static boolean enabled = true;

    /**
     * The level music plays at, 0 to 100.
     */
    public static int volume()
    {
        return 80;
    }
}
