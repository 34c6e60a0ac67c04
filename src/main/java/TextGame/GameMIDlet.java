/*
 * Starts the game. The constructor keeps this MIDlet and its Display in static fields that other
 * classes read. startApp detects the platform, gets the GameMenu from GameContext.start() and
 * activates it. Pausing is passed on to the menu's music.
 */
package TextGame;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Alerts;
import unnamed.GameContext;
import unnamed.GameException;
import unnamed.GameMenu;

//-------------------------------------------------------------------
//Midlet
//Начальный запуск приложения
//-------------------------------------------------------------------
public class GameMIDlet extends MIDlet
{
	//-------------------
	// Свойства
	//-------------------

	private static MIDlet midlet;
	private static Display display;

	public Alerts errorHandler = new Alerts(this);
	public static boolean isNokia = false;

	//active screen

	public GameMenu menu;

	// Конструктор
	public GameMIDlet()
	{
		display = Display.getDisplay(this);
		midlet = this;
	}

	// определение платформы
	public void init()
	{
		String platform = System.getProperty("microedition.platform");
		// This compares at most the first five characters, lowercased, with "nokia". "Nokia6300"
		// gives "nokia" and sets isNokia true. A two-character name such as "SE" compares "se" and
		// gives false.
		int lenPlatform = (platform.length() < 5) ? platform.length() : 5;
		isNokia = ((platform.toLowerCase().substring(0, lenPlatform).compareTo("nokia") == 0));
	}

	// Старт
	// создание контекста и запуск игры
	public void startApp()
	{
		try
		{
			init();
			this.menu = new GameContext(this).start();
			menu.activate();

		} catch (GameException ge)
		{
			// A GameException from context setup or menu activation is only shown as an error
			// alert. menu stays null only when start() itself failed.
			Alerts.showError(ge.getMessage());                        
		}
	}

	// Стоп
	public void pauseApp()
	{
		// menu is null until startApp has obtained it, so a pause before that does nothing.
		if (menu != null) menu.pauseMusic(); 
	}

	public void hideNotify()
	{
		pauseApp();
	}

	// Уничтожение
	public void destroyApp(boolean unconditional)
	{
	}


	public static MIDlet getInstance()
	{
		return midlet;
	}

	public static Display getDisplay()
	{
		return display;
	}

}
