/*
 * Shows error alerts on the MIDlet's display. showError is static and fetches the display from
 * GameMIDlet on every call, so it works without creating an instance.
 */
package unnamed;

import TextGame.GameMIDlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

public class Alerts
{
  public static String errorTitle = "Error!";
  public static GameMIDlet midlet;
  public static Display display;
  public static String basePath = "/";
  public static boolean enabled = true;

  public Alerts(GameMIDlet midlet)
  {
    Alerts.midlet = midlet;
    display = Display.getDisplay(midlet);
    basePath = "/";
  }

  public static void showError(String s)
  {
    String msg = "Неустранимая ошибка телефона, перезапустите игру и нажмите \"продолжить\"";

    Alert alert = new Alert(errorTitle, msg, null, null);

    display = GameMIDlet.getDisplay();
    display.setCurrent(alert);

    try
    {
      // Blocks the calling thread for 3 s so the alert stays up before the caller continues; an
      // interrupt ends the wait early.
      Thread.sleep(3000L);
    }
    catch (InterruptedException ex)
    {
    }
  }

  public void showMessage(String s)
  {
    showError(s);
  }
}
