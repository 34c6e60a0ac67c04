package unnamed;

import TextGame.GameMIDlet;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the real MIDlet once per test JVM in MicroEmulator's headless host and presses keys as a
 * player does.
 */
public final class Emulator
{
    public interface Condition
    {
	boolean holds() throws Exception;
    }

    private static boolean started;

    public static synchronized void start() throws Exception
    {
	if (started) return;
	started = true;
	Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "TextGame.GameMIDlet"});
	waitFor(new Condition() {
	    public boolean holds() { return midlet() != null && midlet().menu != null && screen() == midlet().menu.parent; }
	});
    }

    public static GameMIDlet midlet()
    {
	return (GameMIDlet) GameMIDlet.getInstance();
    }

    public static GameMenu menu()
    {
	return midlet().menu;
    }

    public static DisplayAccess display()
    {
	return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** The screen the shared canvas shows. */
    public static GameCanvas screen()
    {
	try
	{
	    Field f = GameCanvas.class.getDeclaredField("currentScreen");
	    f.setAccessible(true);
	    return (GameCanvas) f.get(GameCanvas.getInstance());
	}
	catch (Exception e)
	{
	    throw new IllegalStateException(e);
	}
    }

    public static Displayable current()
    {
	return GameMIDlet.getDisplay().getCurrent();
    }

    /** Presses a key: a game action (Canvas.UP ...) or a key code ('2' ... '8'). */
    public static void press(int key) throws Exception
    {
	int code = key < 10 ? GameCanvas.getInstance().getKeyCode(key) : key;
	display().keyPressed(code);
	display().keyReleased(code);
	sync();
    }

    /** Waits until the emulator's event thread has handled all that was sent to it. */
    public static void sync() throws Exception
    {
	final CountDownLatch done = new CountDownLatch(1);
	GameMIDlet.getDisplay().callSerially(new Runnable() {
	    public void run() { done.countDown(); }
	});
	if (!done.await(10, TimeUnit.SECONDS)) throw new AssertionError("event thread is stuck");
    }

    public static void waitFor(Condition c) throws Exception
    {
	long end = System.currentTimeMillis() + 10000;
	while (!c.holds())
	{
	    if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
	    Thread.sleep(20);
	}
    }

    /** Labels of the main menu's list, as the menu screen draws them. */
    public static String[] menuLabels()
    {
	List list = menu();
	String[] labels = new String[list.size()];
	for (int i = 0; i < labels.length; i++) labels[i] = list.getString(i);
	return labels;
    }
}
