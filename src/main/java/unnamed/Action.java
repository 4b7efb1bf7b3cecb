package unnamed;

/**
 * One step of a ScriptEvent: kind 0 to 16 as ScriptEvent.runActions dispatches it.
 */
public class Action
{
    public int kind;
    public int arg1;
    public int arg2;
}
