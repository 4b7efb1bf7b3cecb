/*
 * A script entry of type 10 that holds the id of the troop a battle is built from.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class BattleEvent extends Event
{
    public int troopId;

    public BattleEvent(DataInputStream is) {
        super.type = 10;
        try {
            troopId = is.readInt();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
