package current;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Database;
import unnamed.Engine;

public class RPGMIDlet extends MIDlet
{
    public static RPGMIDlet instance;
    public Database database;

    protected void startApp()
    {
        // startApp runs again after a pause; the game is built only the first time.
        if (instance != null)
        {
            return;
        }
        instance = this;
        database = new Database();
        Engine engine = new Engine();
        Display.getDisplay(this).setCurrent(engine);
        new Thread(engine).start();
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
    }
}
