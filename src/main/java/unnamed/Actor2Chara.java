package unnamed;

/**
 * A map character that shows step frames (1, 0, 2, 0 of its row) while it walks.
 */
public class Actor2Chara extends Actor2
{
    private int walk;

    boolean step() {
        boolean on = super.step();
        frame = facing + (on ? "1020".charAt(walk++ & 3) - '0' : 0);
        return on;
    }
}
