package unnamed;

/**
 * One entry of a map character's script: type 9 is a ScriptEvent, type 10 a BattleEvent.
 */
public class Event
{
    public int type;
}
