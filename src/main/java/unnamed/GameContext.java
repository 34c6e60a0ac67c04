package unnamed;

import TextGame.GameMIDlet;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

//-------------------------------------------------------------------
//GameContext
//Общие ресурсы игры и её запуск
//-------------------------------------------------------------------
public class GameContext
{
    //----------------
    // Свойства
    //----------------
    public static int defaultBgColor = 0x000000;
    public static int backgroundColor = 0x000000;
    public static int defaultColor = 0x102040;

    public static Image cursorImage;
    public static Image splashImage;

    // Лист шрифта /font.png: ячейки 12x11, строка за строкой, в порядке FONT_CHARS
    private static final int FONT_ROWS = 6;
    private static final int FONT_COLS = 9;
    private static final String FONT_CHARS =
	"АБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ0123456789.,!?-:;()\"'";
    private static final int[] FONT_WIDTHS = {
	8, 6, 6, 5, 8, 5, 5, 12, 6, 7, 7, 7, 7, 8, 7, 7, 7, 6,
	6, 6, 7, 8, 7, 8, 6, 10, 11, 9, 9, 6, 6, 10, 6, 6, 6, 6,
	6, 6, 6, 6, 6, 6, 6, 2, 2, 2, 4, 3, 2, 2, 3, 3, 3, 1
    };

    private static GameContext instance;

    private GameMIDlet midlet;
    private BitmapFont font;

    //----------------------
    // Конструктор
    //----------------------
    public GameContext(GameMIDlet midlet)
    {
	this.midlet = midlet;
	instance = this;
    }

    public static GameContext getInstance()
    {
	return instance;
    }

    public BitmapFont getFont()
    {
	return font;
    }

    //---------------------
    // Запуск: шрифт, картинки, экран и главное меню
    //---------------------
    public GameMenu start() throws GameException
    {
	// The font comes first: MenuScreen.renderer and GameMenu.font read it on first use.
	GraphicTools tools = new GraphicTools();
	font = new BitmapFont(GraphicTools.loadImage("/font.png"), FONT_ROWS, FONT_COLS,
		FONT_WIDTHS, FONT_CHARS.toCharArray(), 1, 3);
	tools.setFont(font);

	cursorImage = GraphicTools.loadImage("/cursor.png");
	splashImage = GraphicTools.loadImage("/splash.png");

	// Only here does the shared canvas become the current displayable.
	Display.getDisplay(midlet).setCurrent(GameCanvas.getInstance());

	GameMenu menu = new GameMenu(midlet);
	menu.setParent(new MenuScreen(menu, font, 2, cursorImage));
	return menu;
    }

    // Главное меню: картинка-заставка и пункты по центру
    public static void prepareScreen(MenuScreen screen)
    {
	screen.setTitleImage(splashImage);
	screen.setFlags(2 | 0x40);
    }

    // Строки текстового ресурса в UTF-8
    public static String[] readLines(String name)
    {
	StringListBuilder lines = new StringListBuilder();
	StringBuffer line = new StringBuffer();
	try
	{
	    Reader in = new InputStreamReader(GameContext.class.getResourceAsStream(name), "UTF-8");
	    int c;
	    while ((c = in.read()) != -1)
	    {
		if (c == '\n')
		{
		    lines.add(line.toString());
		    line.setLength(0);
		}
		else if (c != '\r')
		{
		    line.append((char) c);
		}
	    }
	    in.close();
	}
	catch (IOException ex)
	{
	    Alerts.showError("Cannot open file '" + name + "'");
	}
	if (line.length() > 0) lines.add(line.toString());
	return lines.toArray();
    }
}
