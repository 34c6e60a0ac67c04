/*
 * Shows a text page over an optional centred background: the about text with a logo in mode 0, the
 * controls text otherwise. Pressing FIRE or 5 hands control back to a GameMenu. paint sets the
 * font's line spacing to 3 only while the text is drawn, then restores the base spacing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends GameCanvas
{
  public GameCanvas canvas;
  public Image background;
  public Image logo;
  public int width;
  public int height;
  public int topMargin = 100;
  public int mode;
  public GameMenu listener;

  public SplashScreen(GameMenu listener, Image background, int mode)
  {
    this.canvas = GameCanvas.getInstance();
    this.width = this.canvas.getWidth();
    this.height = this.canvas.getHeight();

    this.mode = mode;
    this.listener = listener;
    this.background = background;

    if (mode == 0)
    {
      // Only mode 0 shows a logo, so only that mode loads one.
      this.logo = GraphicTools.loadImage("/c_vm.png");
    }
  }

  public void paint(Graphics g)
  {
    // canvas.offsetY shifts the text block vertically, on top of the 100 px topMargin.
    int y = this.canvas.offsetY + this.topMargin;
    try
    {
      GraphicTools.fillBackground(g, GameContext.defaultBgColor);
      if (this.background != null)
        GraphicTools.drawImageCentered(g, this.width, this.height, this.background, 16);

      BitmapFont font = GraphicTools.getInstance().getFont();

      font.setLineSpacing(3);

      String text;
      int maxWidth = this.width;
      int left = 0;
      // With a background, the text is confined to the background's width and centred the same
      // way; e.g. a 240 px screen and a 200 px image give left = 20.
      if (this.background != null)
      {
        maxWidth = this.background.getWidth();
        left = (this.width - maxWidth) / 2;
      }

      switch (this.mode)
      {
      case 0:
        text = Dialogs.aboutText; break;
      default:
        text = Dialogs.controlsText;
      }

      // The text gets the height below topMargin; the pixel height it returns positions the logo.
      int textPixelHeight = GraphicTools.getInstance().drawText(g, 
        text, left, y, maxWidth, this.height - this.topMargin, 18);

      // Text with a positive height adds one line gap before the logo; any other value is used
      // unchanged.
      int fixY = textPixelHeight > 0 ? textPixelHeight + font.getLineSpacing() : textPixelHeight;
      
      // The base spacing is restored so that later drawing with this font keeps its normal line
      // gaps.
      font.setLineSpacing(BitmapFont.baseLineSpacing);

      if (this.mode == 0)
      {
        y += fixY;

        if (this.logo == null)
        {
          Alerts.showError("imgLogo == null");
        }
        else
        {
          // drawText may leave a narrower clip behind. The logo is centred on width / 2.
          g.setClip(0, 0, this.width, this.height);
          g.drawImage(this.logo, this.width / 2, y, Graphics.TOP | Graphics.HCENTER);
        }
      }
    }
    catch (GameException ex)
    {
      Alerts.showError(ex.getMessage());
    }
  }

  public void keyPressed(int keycode)
  {
    int action = this.canvas.getGameAction(keycode);
    // FIRE, or the 5 key matched by its key code, calls activate on the listener.
    if ((action == FIRE) || (keycode == KEY_NUM5))
      try
      {
        this.listener.activate();
      }
      catch (GameException ex)
      {
        Alerts.showError(ex.getMessage());
      }
  }
}
