package unnamed;

/**
 * Ties a map character to the eventId by which a ScriptEvent finds it.
 */
public class Trigger
{
    public int eventId;
    public Actor2 target;
}
