/*
 * Runs one shared full-screen canvas that passes painting, keys, visibility changes and a timed
 * loop on to whichever GameCanvas screen is current. getInstance creates the singleton, records
 * the screen width and calls start, which sets up the back buffer and launches the loop thread.
 * Subclasses serve as screens handed to setCurrent. paint wraps the current screen's drawing in
 * beginFrame and endFrame, which draw through an off-screen image when the device does not
 * double-buffer.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas
  implements Runnable
{
  public boolean stopped = false;
  private Thread thread;
  public long sleepMillis = 100L;
  private GameCanvas currentScreen;
  private static GameCanvas instance;
  private static boolean doubleBuffered = true;
  public static Image backBuffer;
  public static Graphics backGraphics;
  public static Graphics screenGraphics;
  public int offsetX;
  public int offsetY;
  public static int screenWidth;

  public void start()
  {
    setFullScreenMode(true);
    initBuffer();
    this.thread = new Thread(this);
    this.thread.start();
  }

  public void initBuffer()
  {
    // The back buffer is built only when the platform lacks double buffering; beginFrame and
    // endFrame test the same flag.
    doubleBuffered = isDoubleBuffered();
    if (!doubleBuffered)
    {
      backBuffer = Image.createImage(getWidth(), getHeight());
      backGraphics = backBuffer.getGraphics();
    }
  }

  // Returns the graphics to draw into: the screen itself, or an off-screen buffer
  // when the device does not double-buffer.
  public Graphics beginFrame(Graphics graphics)
  {
    if (doubleBuffered)
    {
      return graphics;
    }

    // The real screen Graphics is kept so that endFrame can copy the buffer onto it.
    screenGraphics = graphics;
    return backBuffer.getGraphics();
  }

  public Graphics endFrame()
  {
    if (!doubleBuffered)
    {
      screenGraphics.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
    return screenGraphics;
  }

  public void setCurrent(GameCanvas screen)
  {
    // Passing the singleton itself is ignored; otherwise paint and run would call themselves on
    // the same object.
    if (screen == this) return;

    this.currentScreen = screen;

    repaint();
  }

  public void paint(Graphics graphics)
  {
    Graphics buffer = beginFrame(graphics);
    if (this.currentScreen != null) this.currentScreen.paint(buffer);
    endFrame();
  }

  public static GameCanvas getInstance()
  {
    if (instance == null)
    {
      instance = new GameCanvas();
      screenWidth = instance.getWidth();
      instance.start();
    }
    return instance;
  }

  public void keyPressed(int keyCode)
  {
    if (this.currentScreen != null) this.currentScreen.keyPressed(keyCode);
  }

  public void keyReleased(int keyCode)
  {
    if (this.currentScreen != null) this.currentScreen.keyReleased(keyCode);
  }

  public void run()
  {
    try
    {
      // Only the singleton's thread runs the loop.
      if (this != instance) return;

      while (true)
      {
        // Each tick runs the current screen's step, repaints, and then sleeps for that screen's
        // sleepMillis, or for this canvas's 100 ms when no screen is set.
        long timeout = this.sleepMillis;

        if (this.currentScreen != null)
        {
          this.currentScreen.run();
          timeout = this.currentScreen.sleepMillis;
        }

        repaint();
        Thread.sleep(timeout);

        // stopped is checked after the sleep, so a stop takes effect only at the end of the
        // current tick.
        if (this.stopped)
          break;
      }
    } catch (InterruptedException ex) {
    }
  }

  public void setStopped(boolean newState) {
    this.stopped = newState;
  }

  // Maps the numeric keys 2, 4, 5, 6 and 8 to the matching game actions.
  public int getGameAction(int keyCode)
  {
    int action = super.getGameAction(keyCode);

    // These override the platform mapping of the digit keys.
    switch (keyCode)
    {
    case KEY_NUM8:
      action = DOWN;
      break;
    case KEY_NUM2:
      action = UP;
      break;
    case KEY_NUM4:
      action = LEFT;
      break;
    case KEY_NUM6:
      action = RIGHT;
      break;
    case KEY_NUM5:
      action = FIRE;
    }

    return action;
  }

  public void hideNotify()
  {
    if (this.currentScreen != null) this.currentScreen.hideNotify();
  }

  public void showNotify()
  {
    if (this.currentScreen != null) this.currentScreen.showNotify();
  }
}
