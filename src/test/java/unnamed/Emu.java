package unnamed;

import current.RPGMIDlet;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Test support: MicroEmulator's headless 240x320 device, so that images and the canvas work, and a
 * fresh game with its database.
 */
final class Emu
{
    private static boolean booted;

    static synchronized void boot()
    {
        if (booted)
        {
            return;
        }
        try
        {
            Field f = Headless.class.getDeclaredField("emulator");
            f.setAccessible(true);
            Common c = (Common) f.get(new Headless());
            c.initParams(new ArrayList(Arrays.asList(new String[] { "--resizableDevice", "240", "320" })),
                    new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
        booted = true;
    }

    /**
     * A new game: the MIDlet with a fresh database, music off.
     */
    static RPGMIDlet game()
    {
        boot();
        RPGMIDlet m = new RPGMIDlet();
        MIDletBridge.setCurrentMIDlet(m);
        RPGMIDlet.instance = m;
        m.database = new Database();
        AudioHelper.enabled = false;
        return m;
    }
}
