/*
 * Drives the running MIDlet through Emulator, which starts it once for the JVM, pressing keys as a
 * player would and reading the program's fields. The jobs run in name order and share state: the
 * save store, the music setting and the menu's selection. Every job but the last ends on the main
 * menu, so the next one starts there. job06 leaves a save at stage 3 that job07 reloads, and job10
 * destroys the MIDlet, so nothing can run after it.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.microemu.MIDletBridge;

/**
 * The jobs of the game, each played as a player plays it, in order: the last one leaves the game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest
{
    @BeforeClass
    public static void startEmulator() throws Exception
    {
	Emulator.start();
    }

    /**
     * The stage is the first character of the saved string, so this check holds only for the
     * one-digit stages these jobs save at.
     */
    private static void assertSaved(GamePlay game, int stage) throws Exception
    {
	String saved = GamePlay.saveStore.getSetting("save0");
	assertEquals(game.encodeState(), saved);
	assertEquals("" + stage, saved.substring(0, 1));
    }

    @Test
    public void job01StartShowsMainMenu() throws Exception
    {
	assertSame(GameCanvas.getInstance(), current());
	assertSame(menu().parent, screen());
	// Music starts off, so the second label reads "выкл" until job08 toggles it.
	assertArrayEquals(new String[] {"Новая игра", "Музыка:выкл", "Помощь", "Авторы", "Выход"},
		menuLabels());
	assertNotNull(menu().parent.getTitleImage());
    }

    @Test
    public void job02MenuKeysWrapAndJump() throws Exception
    {
	// LEFT jumps to the first item, and UP from index 0 wraps to 4, the last of five. DOWN from
	// there wraps back to 0. '8' steps down like DOWN, RIGHT jumps to the last item, and '4' goes
	// back to the first.
	press(Canvas.LEFT);
	assertEquals(0, menu().getSelectedIndex());
	press(Canvas.UP);
	assertEquals(4, menu().getSelectedIndex());
	press(Canvas.DOWN);
	assertEquals(0, menu().getSelectedIndex());
	press('8');
	assertEquals(1, menu().getSelectedIndex());
	press(Canvas.RIGHT);
	assertEquals(4, menu().getSelectedIndex());
	press('4');
	assertEquals(0, menu().getSelectedIndex());
	assertSame(menu().parent, screen());
    }

    @Test
    public void job03NewGameLoadsTextsAndOpensFirstPage() throws Exception
    {
	GamePlay game = newGame();
	ProgressBar bar = ProgressBar.getCurrent();
	assertEquals(bar.max, bar.value);
	assertTrue(Dialogs.loaded);
	assertTrue(Dialogs.dialogText1[0].startsWith("Весна."));
	assertEquals("В главное меню", Dialogs.dialogText37);
	// A new game opens on stage 6 with the page text shown and its choice menu closed.
	assertEquals(6, game.stage);
	assertFalse(game.pageView.subMenuOpen);
	quitToMenu();
    }

    @Test
    public void job04PlayPagesAndSavesEachStage() throws Exception
    {
	GamePlay game = newGame();
	ScrollMenu view = game.pageView;
	// RIGHT and DOWN open the page's choices, LEFT closes them, and FIRE picks the first choice,
	// moving from stage 6 to 7.
	press(Canvas.RIGHT);
	assertTrue(view.subMenuOpen);
	press(Canvas.LEFT);
	assertFalse(view.subMenuOpen);
	assertTrue(view.showMainText);
	press(Canvas.DOWN);
	assertTrue(view.subMenuOpen);
	press(Canvas.FIRE);
	assertEquals(7, game.stage);
	assertSaved(game, 7);
	// '5' only opens the choices, so the stage stays 7.
	press('5');
	assertTrue(view.subMenuOpen);
	assertEquals(7, game.stage);
	// Picking the first choice on stages 7, 8 and 9 leads to 8, 9 and then 1.
	int[] stages = {8, 9, 1};
	for (int i = 0; i < stages.length; i++)
	{
	    choose(0);
	    assertEquals(stages[i], game.stage);
	    assertSaved(game, stages[i]);
	}
	// On stage 1, choice 2 opens stage 2 with that row selected; its first line is the start of
	// dialogText20.
	choose(2);
	assertEquals(2, game.stage);
	assertEquals(2, game.selectedRow);
	assertTrue(Dialogs.dialogText20[0].startsWith(view.items[0].trim()));
	assertSaved(game, 2);
	choose(1);
	assertEquals(3, game.stage);
	assertTrue(game.itemDone[2][1]);
	assertSaved(game, 3);
	choose(0);
	assertEquals(0, game.stage);
	assertSaved(game, 0);
	// The save is 24 characters long, with the stage digit first.
	assertEquals(1 + 6 + 15 + 2, GamePlay.saveStore.getSetting("save0").length());
	quitToMenu();
    }

    @Test
    public void job05FinishDeletesSaveAndReturnsToMenu() throws Exception
    {
	GamePlay game = newGame();
	// Four first choices lead from stage 6 through 7, 8 and 9 to stage 1.
	for (int i = 0; i < 4; i++) choose(0);
	assertEquals(1, game.stage);
	// choices[row] is the number of columns in that row, so the loops pick all 4+3+2+2+2+2 = 15
	// items. Each item goes stage 1, then 2, then 3, then back to 1; the last one leads to stage 5
	// instead.
	int[] choices = {4, 3, 2, 2, 2, 2};
	for (int row = 0; row < choices.length; row++)
	{
	    for (int col = 0; col < choices[row]; col++)
	    {
		choose(row);
		assertEquals(2, game.stage);
		choose(col);
		boolean last = row == choices.length - 1 && col == choices[row] - 1;
		assertEquals(last ? 5 : 3, game.stage);
		if (!last) choose(0);
	    }
	}
	choose(0);
	assertEquals(4, game.stage);
	assertSaved(game, 4);
	// Leaving stage 4 ends the game: the save is deleted and the first menu item reads "Новая
	// игра" again.
	choose(0);
	waitForScreen(menu().parent);
	assertNoAlert();
	assertNull(game());
	assertFalse(GamePlay.hasSavedGame());
	assertEquals("Новая игра", menuLabels()[0]);
    }

    @Test
    public void job06InGameMenuPausesAndLeaves() throws Exception
    {
	// from an intro page, "Нет" ends the game at once
	newGame();
	menuCommand();
	assertSame(menu().dialog, screen());
	assertEquals("Продолжить игру?", menu().dialog.title[0]);
	press(Canvas.DOWN);
	press(Canvas.FIRE);
	waitForScreen(menu().parent);
	assertFalse(GamePlay.hasSavedGame());

	// The path 6, 7, 8, 9, 1, then row 1, column 0, reaches stage 3, which is saved.
	GamePlay game = newGame();
	for (int i = 0; i < 4; i++) choose(0);
	choose(1);
	choose(0);
	assertEquals(3, game.stage);
	menuCommand();
	assertSame(menu().dialog, screen());
	// FIRE on the dialog's first answer resumes the game at page 0 of the same stage.
	press(Canvas.FIRE);
	waitForScreen(game);
	assertEquals(3, game.stage);
	assertEquals(0, game.pageIndex);

	// "Нет" on a played stage moves to stage 11, the exit confirmation, instead of leaving at
	// once.
	menuCommand();
	press(Canvas.DOWN);
	press(Canvas.FIRE);
	waitFor(new Condition() {
	    public boolean holds() { return screen() == game() && game().stage == 11; }
	});
	// the restarted stage still takes the Menu command
	menuCommand();
	assertSame(menu().dialog, screen());
	press(Canvas.FIRE);
	waitForScreen(game);
	// Leaving from stage 11 keeps the save, so the menu offers "Продолжить".
	choose(0);
	waitForScreen(menu().parent);
	assertTrue(GamePlay.hasSavedGame());
	assertEquals("Продолжить", menuLabels()[0]);
    }

    @Test
    public void job07ContinueRestoresSavedGame() throws Exception
    {
	String saved = GamePlay.saveStore.getSetting("save0");
	// This reads the save job06 left; row 1 and item [1][0] come from its choose(1) and choose(0).
	assertEquals('3', saved.charAt(0));
	selectMenu("Продолжить");
	GamePlay game = waitForGame();
	assertEquals(3, game.stage);
	assertEquals(1, game.selectedRow);
	assertTrue(game.itemDone[1][0]);
	assertEquals(saved, game.encodeState());
	quitToMenu();
    }

    /** Shows another displayable in the canvas's place, or the canvas again. */
    private static void show(Displayable d) throws Exception
    {
	TextGame.GameMIDlet.getDisplay().setCurrent(d);
	sync();
	// The second callSerially runs only after any events queued while the first was being handled.
	sync();
    }

    // MicroEmulator's VolumeControl does nothing, so a pause, which mutes, shows in the program's
    // own state.
    @Test
    public void job08MusicToggleAndPause() throws Exception
    {
	// Music was off since job01, so this turns it on.
	selectMenu("Музыка:выкл");
	assertTrue(Settings.getInstance().musicOn);
	assertTrue(Arrays.asList(menuLabels()).contains("Музыка:вкл"));
	SoundPlayer menuMusic = (SoundPlayer) field(menu(), "music");
	assertEquals(Player.STARTED, menuMusic.player.getState());

	show(new Form(""));
	assertTrue(menu().musicSuspended);
	assertFalse(Settings.getInstance().musicOn);
	show(GameCanvas.getInstance());
	assertFalse(menu().musicSuspended);
	assertTrue(Settings.getInstance().musicOn);

	GamePlay game = newGame();
	assertNull(field(menu(), "music"));
	assertEquals(Player.CLOSED, menuMusic.player.getState());
	assertEquals(Player.STARTED, game.music.player.getState());
	show(new Form(""));
	assertEquals(Boolean.TRUE, field(game, "suspended"));
	show(GameCanvas.getInstance());
	// Showing the canvas again after a pause in a game brings up the continue dialog; FIRE resumes
	// the game.
	assertSame(menu().dialog, screen());
	press(Canvas.FIRE);
	waitForScreen(game);
	assertEquals(Boolean.FALSE, field(game, "suspended"));

	quitToMenu();
	assertNull(game.music);
	// Turning music off again leaves the setting as job01 found it.
	selectMenu("Музыка:вкл");
	assertFalse(Settings.getInstance().musicOn);
	assertTrue(Arrays.asList(menuLabels()).contains("Музыка:выкл"));
    }

    @Test
    public void job09HelpAndAuthors() throws Exception
    {
	selectMenu("Помощь");
	SplashScreen help = (SplashScreen) screen();
	// Help uses mode 1 and the authors screen mode 0 with a logo; both FIRE and '5' return to the
	// menu.
	assertEquals(1, help.mode);
	press(Canvas.FIRE);
	assertSame(menu().parent, screen());
	selectMenu("Авторы");
	SplashScreen authors = (SplashScreen) screen();
	assertEquals(0, authors.mode);
	assertNotNull(authors.logo);
	press('5');
	assertSame(menu().parent, screen());
    }

    @Test
    public void job10ExitAsksAndDestroys() throws Exception
    {
	selectMenu("Выход");
	assertSame(menu().dialog, screen());
	assertEquals("Выйти из игры?", menu().dialog.title[0]);
	// DOWN then FIRE picks the second answer, which keeps the game running.
	press(Canvas.DOWN);
	press(Canvas.FIRE);
	waitForScreen(menu().parent);
	selectMenu("Выход");
	final Object midlet = midlet();
	// FIRE on the first answer exits, so the host switches away from this MIDlet and the shared
	// canvas is stopped.
	press(Canvas.FIRE);
	waitFor(new Condition() {
	    public boolean holds() { return MIDletBridge.getCurrentMIDlet() != midlet; }
	});
	assertTrue(GameCanvas.getInstance().stopped);
    }
}
