package unnamed;

import TextGame.GameMIDlet;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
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
	return (GameCanvas) field(GameCanvas.getInstance(), "currentScreen");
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

    public static Object field(Object owner, String name)
    {
	try
	{
	    Field f = owner.getClass().getDeclaredField(name);
	    f.setAccessible(true);
	    return f.get(owner);
	}
	catch (Exception e)
	{
	    throw new IllegalStateException(e);
	}
    }

    /** The game that the main menu runs, or null. */
    public static GamePlay game()
    {
	return (GamePlay) field(menu(), "gameScreen");
    }

    /** Fails when the program has put up its error alert. */
    public static void assertNoAlert()
    {
	if (current() instanceof Alert) throw new AssertionError("error alert: " + ((Alert) current()).getString());
    }

    /** Pages forward on the quest screen until its menu is open, then picks item index. */
    public static void choose(int index) throws Exception
    {
	GamePlay game = game();
	for (int i = 0; i < 20 && !game.pageView.subMenuOpen; i++) press(Canvas.RIGHT);
	for (int i = 0; i < index; i++) press(Canvas.DOWN);
	press(Canvas.FIRE);
	assertNoAlert();
    }

    /** Picks the main menu item whose label starts with the given text. */
    public static void selectMenu(String label) throws Exception
    {
	String[] labels = menuLabels();
	int index = -1;
	for (int i = 0; i < labels.length; i++) if (labels[i].startsWith(label)) index = i;
	if (index < 0) throw new AssertionError("no menu item " + label);
	press(Canvas.LEFT);
	for (int i = 0; i < index; i++) press(Canvas.DOWN);
	press(Canvas.FIRE);
    }

    public static void waitForScreen(final Object screen) throws Exception
    {
	waitFor(new Condition() {
	    public boolean holds() { return screen() == screen; }
	});
    }

    /** Waits until the canvas shows the game that the main menu runs. */
    public static GamePlay waitForGame() throws Exception
    {
	waitFor(new Condition() {
	    public boolean holds() { return game() != null && screen() == game(); }
	});
	return game();
    }

    /** Opens a new game from the main menu and waits for its first page. */
    public static GamePlay newGame() throws Exception
    {
	selectMenu("Новая игра");
	return waitForGame();
    }

    /** Delivers the in-game "Меню" command as the host delivers a command. */
    public static void menuCommand() throws Exception
    {
	display().commandAction((Command) field(menu(), "menuCommand"), GameCanvas.getInstance());
	sync();
    }

    /** Leaves the game through "Меню", "Нет" and the exit confirmation. */
    public static void quitToMenu() throws Exception
    {
	menuCommand();
	press(Canvas.DOWN);
	press(Canvas.FIRE);
	waitFor(new Condition() {
	    public boolean holds() { return screen() == menu().parent || (screen() == game() && game().stage == 11); }
	});
	if (screen() != menu().parent)
	{
	    choose(0);
	    waitForScreen(menu().parent);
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
