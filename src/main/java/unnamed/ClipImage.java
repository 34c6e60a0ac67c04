/*
 * Draws one rectangular frame out of a larger image by clipping. offsetX and offsetY locate the
 * frame inside the image, and clipWidth and clipHeight give its size. drawAt clips to the frame
 * alone, while drawClipped also intersects the frame with a Rect and keeps the result in the
 * public clip fields.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ClipImage
{
  public int clipX;
  public int clipY;
  public int clipRight;
  public int clipBottom;
  public int drawWidth;
  public int drawHeight;
  public Image image;
  public int offsetX;
  public int offsetY;
  public int clipHeight;
  public int clipWidth;

  public ClipImage(Image myImage, int myX, int myY, int clipW, int clipH)
  {
    this.offsetX = myX;
    this.offsetY = myY;
    this.clipWidth = clipW;
    this.clipHeight = clipH;
    this.image = myImage;
  }

  public int getClipWidth()
  {
    return this.clipWidth;
  }

  public void drawAt(Graphics g, int x, int y)
  {
    g.setClip(x, y, this.clipWidth, this.clipHeight);
    // Shifting the whole image by the offset puts the frame's corner at (x, y), and the clip hides
    // the rest.
    g.drawImage(this.image, x - this.offsetX, y - this.offsetY, Graphics.TOP | Graphics.LEFT);
  }

  // Draws the frame clipped to the intersection of its own area and the given bounds.
  public void drawClipped(Graphics g, int x, int y, Rect bounds)
  {
    // Without an image nothing is drawn, and the clip fields keep their previous values.
    if (this.image == null) return;
    this.clipX = x;
    this.clipY = y;
    this.drawWidth = this.clipWidth;
    this.drawHeight = this.clipHeight;
    this.clipRight = (this.clipX + this.drawWidth);
    this.clipBottom = (this.clipY + this.drawHeight);
    // Intersection example: a frame at x = 10 with width 20 spans 10..30; with bounds 15..25 the
    // clip becomes 15..25, so drawWidth is 10.
    this.clipX = (bounds.left > this.clipX ? bounds.left : this.clipX);
    this.clipY = (bounds.top > this.clipY ? bounds.top : this.clipY);
    this.clipRight = (bounds.right < this.clipRight ? bounds.right : this.clipRight);
    this.clipBottom = (bounds.bottom < this.clipBottom ? bounds.bottom : this.clipBottom);
    this.drawWidth = (this.clipRight - this.clipX);
    this.drawHeight = (this.clipBottom - this.clipY);
    g.setClip(this.clipX, this.clipY, this.drawWidth, this.drawHeight);
    // The image shift is the same as in drawAt, so a clipped frame lines up with an unclipped one.
    g.drawImage(this.image, x - this.offsetX, y - this.offsetY, Graphics.TOP | Graphics.LEFT);
  }
}
