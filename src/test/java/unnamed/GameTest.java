package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import javax.microedition.lcdui.Canvas;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest
{
    @BeforeClass
    public static void startEmulator() throws Exception
    {
	Emulator.start();
    }

    @Test
    public void job01StartShowsMainMenu() throws Exception
    {
	assertSame(GameCanvas.getInstance(), Emulator.current());
	assertSame(Emulator.menu().parent, Emulator.screen());
	assertArrayEquals(new String[] {"Новая игра", "Музыка:выкл", "Помощь", "Авторы", "Выход"},
		Emulator.menuLabels());
	assertNotNull(Emulator.menu().parent.getTitleImage());
    }
}
