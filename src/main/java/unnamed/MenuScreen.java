/*
 * Draws a selectable list menu in a bitmap font on the shared canvas and turns key presses into a
 * chosen index. Items come either from a GameMenu that is also an LCDUI List, or from plain
 * strings that are word-wrapped, with a List of blanks tracking the selection. paint draws the
 * backdrop for the current state, then drawItems lays out an optional title, every item and two
 * bobbing cursors around the selected one, scrolling so the selection stays visible. keyPressed
 * moves the selection or sets pendingAction, which waitForSelection polls.
 */
package unnamed;

import TextGame.GameMIDlet;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class MenuScreen extends GameCanvas
{
  public int mode = 0;
  public GameMenu handler;
  public List list;
  public int width;
  public int height;
  public int scrollX = 0;
  public int scrollY = 0;
  public BitmapFont fontStyle;
  public static GraphicTools renderer = GraphicTools.getInstance();
  private Image titleImage;
  public Image cursorImage;
  public ClipImage cursor;
  private int itemCount;
  public GameCanvas canvas;
  public int baseY;
  public int flags = 0;
  public int state;
  /**
   * Index chosen with FIRE, or -1 while nothing has been chosen; isSelected and waitForSelection
   * read it, and clearAction resets it.
   */
  public int pendingAction = -1;
  /**
   * Wrapped lines of each item when the menu is built from strings; null with a GameMenu, in which
   * case layout counts one line per item.
   */
  public String[][] items;
  public boolean autoScroll = true;

  public GamePlay paintHook = null;
  public int bgColor = GameContext.defaultBgColor;
  /**
   * Vertical pixel shift of both cursors, stepped by cursorDir between -1 and 1.
   */
  public int cursorOffset = 0;
  public int cursorDir = -1;

  public long lastBlinkTime = 0L;

  public Runnable task = null;

  public String[] title = null;
  public int minY = 0;

  public MenuScreen(GameMenu handler, BitmapFont fontStyle, int state, Image cursorImage)
    throws GameException
  {
    this.canvas = GameCanvas.getInstance();
    this.width = this.canvas.getWidth();
    this.height = this.canvas.getHeight();
    // The cast requires the GameMenu to be a List, which then supplies the item strings and the
    // selection.
    this.list = ((List)handler);
    this.handler = handler;
    this.fontStyle = fontStyle;
    this.state = state;
    this.cursorImage = cursorImage;
    this.itemCount = this.list.size();

    // The handler becomes the per-tick task, so the canvas loop reaches its run through this
    // screen's run.
    setTask(handler);
    init();
  }

  public MenuScreen(String[] items, BitmapFont fontStyle, int state, Image cursorImage)
  {
    this.canvas = GameCanvas.getInstance();
    this.width = this.canvas.getWidth();
    this.height = this.canvas.getHeight();
    this.fontStyle = fontStyle;
    this.state = state;
    this.cursorImage = cursorImage;

    // The wrapping width leaves a cursor plus 5 px free on each side, e.g. 176 - (5 + 8) * 2 = 150
    // for an 8 px cursor.
    int maxWidth = GameCanvas.screenWidth - (5 + GameContext.cursorImage.getWidth()) * 2;

    // The shared renderer's prefixNewline is switched off only while wrapping and is restored
    // afterwards, so other users of the renderer see it unchanged.
    boolean oldFlag = renderer.prefixNewline;
    renderer.prefixNewline = false;
    this.items = new String[items.length][];
    this.itemCount = items.length;
    String[] fakeList = new String[this.itemCount];

    for (int i = 0; i < items.length; i++)
    {
      this.items[i] = renderer.wrapText(items[i], maxWidth);
      fakeList[i] = "";
    }

    renderer.prefixNewline = oldFlag;

    // One empty entry per item only holds the selection; the drawn text comes from items.
    this.list = new List("", List.IMPLICIT, fakeList, null);
    init();
  }

  public void setBounds(Rect bounds)
  {
    if (bounds == null)
    {
      bounds = new Rect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
    }
    this.scrollX = bounds.left;
    this.scrollY = bounds.top;
    this.width = bounds.width;
    this.height = bounds.height;
  }

  public Rect getBounds()
  {
    return new Rect(this.scrollX, this.scrollY, this.width, this.height);
  }

  public void setFlags(int flags)
  {
    this.flags = flags;
  }

  private void init()
  {
    // The cursor frame covers the whole cursor image.
    this.cursor = new ClipImage(this.cursorImage, 0, 0, 
      this.cursorImage.getWidth(), this.cursorImage.getHeight());

    this.sleepMillis = 100L;
  }

  public void setMode(int mode)
  {
    this.mode = mode;
  }

  public int itemHeight(int index)
  {
    return itemSpan(index, false);
  }

  public int itemSpan(int index, boolean isVertical)
  {
    int lines = 1;
    if (this.items != null) lines = this.items[index].length;
    // Glyph height per line plus a 3 px gap between lines, and one extra 3 px gap when isVertical
    // is true; e.g. glyph 10 with 2 lines gives 20 + 3 = 23, or 26 with the gap.
    return this.fontStyle.getGlyphHeight() * lines + (lines - 1 + (isVertical ? 1 : 0)) * 3;
  }

  public void drawItems(Graphics g)
  {
    int index = 0;
    int listSize = this.list.size();
    int size = listSize + (this.title == null ? 0 : this.title.length);
    int drawY = 0;
    // Bits 0x10, 0x20 and 0x40 are removed before the flags are passed on as alignment; 0x40 is
    // read below as vertical centring.
    int align = this.flags & ~0x10 & ~0x20 & ~0x40;
    int[] vSpan = new int[size - 1];
    int W = this.width;
    int H = this.height;
    int X = this.scrollX;
    int Y;
    // Unless bit 0x2 is set, text starts to the right of the cursor, after its width plus 2 px.
    if ((align & 0x2) == 0)
    {
      int w = this.cursor.getClipWidth();
      X += (w > 0 ? w + 2 : 0);
    }
    Y = this.baseY = this.scrollY;
    for (int i = 0; i < size - 1; i++) vSpan[i] = 3;
    // With 0x40 the block is centred vertically at one glyph line per entry, but never starts
    // above minY; e.g. height 100 and 5 entries of glyph 10 give 50 + 12 = 62, so drawY = 19.
    if ((this.flags & 0x40) != 0)
    {
      int mh = size * this.fontStyle.getGlyphHeight();
      mh += (size - 1) * 3;
      drawY = (this.height - mh) / 2;
      if (this.baseY + drawY < this.minY) drawY = this.minY - this.baseY;
    }
    int indexSelected = this.list.getSelectedIndex();
    int contentHeight = contentHeight(true);
    // When the content overflows, the selected item is centred and the offset is clamped so no gap
    // shows at the top or bottom; e.g. height 100, content 200, vOffset 120, item 10: drawY = -120
    // + 45 = -75, which both clamps leave unchanged.
    if ((this.autoScroll) && (this.height < contentHeight))
    {
      int hOffset = this.height - itemHeight(indexSelected);

      int vOffset = 0;
      if (this.items != null)
      {
        for (int i = 0; i < indexSelected; i++)
        {
          vOffset += itemSpan(i, true);
        }
      } else {
        // Without wrapped items every entry has the same span, so the offset is the index times
        // one span.
        vOffset = indexSelected * itemSpan(1, true);
      }
      drawY = -vOffset + hOffset / 2;

      if (drawY > 0) drawY = 0;
      if (drawY + contentHeight < this.height) drawY = this.height - contentHeight;
    }
    Rect bound;
    Rect origin;
    if ((this.title != null) && (this.title.length > 0))
    {
      // The value drawLines returns is added to drawY as the title's height, followed by a 3 px
      // gap.
      index = renderer.drawLines(g, this.title, X, drawY + Y, W, H, align);
      drawY += index;

      drawY += 3;
    }
    bound = new Rect(this.scrollX, this.scrollY, this.width, this.height);
    origin = new Rect(0, 0, 0, 0);
    for (int i = 0; i < listSize; i++)
    {
      String text = this.list.getString(i);

      if (i > 0) drawY += vSpan[(i - 1)];

      int restHeight = H - drawY;
      // ph is the height left below drawY, clamped to the range 0..H.
      int ph = (restHeight < 0 ? 0 : restHeight) > H ? H : (restHeight < 0 ? 0 : restHeight);
      int py = Y + drawY;
      // index keeps the top y of the item's first line, which places the left cursor.
      index = py;
      String linetext;
      if (this.items == null)
      {
        linetext = text;
        // drawAligned returns where the text landed; its left and top place the cursors.
        origin = this.fontStyle.drawAligned(g, X, py, W, ph, text, align, bound);
      } else {
        String[] lineText = this.items[i];
        linetext = "";
        if (lineText != null)
        {
          for (int li = 0; li < lineText.length; li++)
          {
            linetext = lineText[li];
            if (li > 0)
            {
              // Each extra wrapped line moves down by glyph height plus the 3 px gap.
              drawY += this.fontStyle.getGlyphHeight() + 3;
            }
            else {
              index = py;
            }py = Y + drawY;
            origin = this.fontStyle.drawAligned(g, X, py, W, ph, linetext, align, bound);
          }
        }

      }

      // The left cursor sits at the first line's top and the right one after the last drawn line,
      // both shifted by cursorOffset.
      if (this.list.getSelectedIndex() == i)
      {
        int oy = index;

        int cursorOffsetY = origin.top;

        // the cursors bob by one pixel every 100 ms
        long currentTime = System.currentTimeMillis();
        // Every 100 ms the shift steps by cursorDir and reverses at 1 and -1, cycling 0, -1, 0, 1,
        // 0; it advances only while the menu is being painted.
        if (this.lastBlinkTime == 0L)
          this.lastBlinkTime = currentTime;
        else if (this.lastBlinkTime + 100L <= currentTime)
        {
          if (this.cursorOffset >= 1)
            this.cursorDir = -1;
          else if (this.cursorOffset <= -1) {
            this.cursorDir = 1;
          }
          this.cursorOffset += this.cursorDir;
          this.lastBlinkTime = currentTime;
        }

        oy += this.cursorOffset;
        // ox lies past the end of the last drawn line: its left edge plus its measured width plus
        // 2 px.
        int ox = origin.left + 2 + this.fontStyle.measureText(linetext);
        cursorOffsetY += this.cursorOffset;
        this.cursor.drawAt(g, origin.left - this.cursor.getClipWidth() - 2, oy);
        this.cursor.drawAt(g, ox, cursorOffsetY);
      }
      // Glyph height is added after each item; the 3 px gap before the next item comes from vSpan.
      drawY += this.fontStyle.getGlyphHeight();
    }
  }

  public void paint(Graphics g)
  {
    int w = this.canvas.getWidth();
    int h = this.canvas.getHeight();

    // State 4 draws the game under the menu when a hook is set; states 1 and 2, and state 4
    // without a hook, fill the background; other states draw only the items.
    if ((this.state == 4) && (this.paintHook != null))
      this.paintHook.drawGame(g);
    else if ((this.state == 1) || ((this.state == 4) && (this.paintHook == null)) || (this.state == 2))
    {
      GraphicTools.fillBackground(g, this.mode);
    }

    if ((this.state == 2) && (this.titleImage != null))
    {
      GraphicTools.drawImageCentered(g, w, h, this.titleImage, 16);
    }

    drawItems(g);
  }

  public void keyPressed(int keyCode)
  {
    int action = getGameAction(keyCode);
    // handleKey moves the selection on UP and DOWN and returns the index on FIRE; LEFT and RIGHT
    // then jump to the first and last item.
    this.pendingAction = handleKey(action);

    if (action == LEFT) moveFirst();
    if (action == RIGHT) moveLast();

    // Only a FIRE press passes the selection to the handler as SELECT_COMMAND.
    if (this.pendingAction >= 0)
    {
      try
      {
        fireSelected();
      }
      catch (ClassCastException ex)
      {
        Alerts.showError("gMenu.keyPressed(): ClassCastException=" + ex.getMessage());
      }
    }

    this.canvas.repaint();
  }

  private void fireSelected()
  {
    if (this.handler != null)
      this.handler.commandAction(List.SELECT_COMMAND, this.list);
  }

  public int handleKey(int action)
  {
    if (action == UP) moveUp();
    if (action == DOWN) moveDown();
    if (action == FIRE) {
      return this.list.getSelectedIndex();
    }
    return -1;
  }

  public void moveUp()
  {
    int i = this.list.getSelectedIndex();
    int size = this.list.size();
    // Selection wraps: up from 0 goes to the last item, and down from the last goes back to 0.
    if (--i < 0) i = size - 1;
    select(i);
  }

  public void moveDown()
  {
    int i = this.list.getSelectedIndex();
    int size = this.list.size();
    if (++i > size - 1) i = 0;
    select(i);
  }

  public void moveFirst()
  {
    select(0);
  }

  private void select(int i)
  {
    this.list.setSelectedIndex(i, true);
  }

  public void moveLast()
  {
    select(this.list.size() - 1);
  }

  public int getContentHeight()
  {
    return contentHeight(false);
  }

  public int contentHeight(boolean isVertical)
  {
    int size = 0;

    if (this.items == null)
      size = this.list.size();
    else {
      for (int i = 0; i < this.items.length; i++)
      {
        size += this.items[i].length;
      }
    }
    // Every wrapped line is counted, and isVertical adds a trailing gap; e.g. 4 lines of glyph 10
    // give 40 + 9, or 40 + 12.
    return size * this.fontStyle.getGlyphHeight() + (size - (isVertical ? 0 : 1)) * 3;
  }

  public void setTitle(String title)
  {
    this.title = new String[1];
    this.title[0] = title;
  }

  public int waitForSelection()
  {
    // Makes this the current screen, then blocks the calling thread in 100 ms steps until a FIRE
    // press sets pendingAction; a choice left over from before returns at once unless clearAction
    // was called.
    this.canvas.setCurrent(this);

    if (this.canvas != Display.getDisplay(GameMIDlet.getInstance()).getCurrent())
    {
      Alerts.showError("gCanvas != current! gCanvas=" + this.canvas + 
        "; current" + Display.getDisplay(GameMIDlet.getInstance()).getCurrent());
    }
    while (this.pendingAction < 0)
    {
      this.canvas.repaint();
      try
      {
        Thread.sleep(100L);
      }
      catch (InterruptedException ex)
      {
      }
    }
    return this.pendingAction;
  }

  public void setScrollX(int scrollX)
  {
    this.scrollX = scrollX;
  }

  public boolean isSelected()
  {
    return this.pendingAction >= 0;
  }

  public int getPendingAction()
  {
    return this.pendingAction;
  }

  public void setPaintHook(GamePlay gPaint)
  {
    this.paintHook = gPaint;
  }

  public void setTitleImage(Image image)
  {
    this.titleImage = image;
  }

  public Image getTitleImage()
  {
    return this.titleImage;
  }

  public void setState(int state)
  {
    this.state = state;
  }

  public void clearAction()
  {
    this.pendingAction = -1;
  }

  public void setMinY(int i)
  {
    this.minY = i;
  }

  public void run()
  {
    if (this.task != null) this.task.run();
  }

  public void setTask(Runnable task)
  {
    this.task = task;
  }

  public int getMinimumHeight()
  {
    // Two lines when there are several items and one otherwise, raised to the most lines of any
    // wrapped item, using the font's line height plus 3 px gaps.
    int size = this.itemCount > 1 ? 2 : 1;
    if (this.items != null)
    {
      for (int i = 0; i < this.items.length; i++) {
        size = this.items[i].length > size ? this.items[i].length : size;
      }
    }
    return size * this.fontStyle.getLineHeight() + (size - 1) * 3;
  }

  public void hideNotify()
  {
    // Visibility changes pause and resume the handler's music.
    if (this.handler != null) this.handler.suspendMusic();
  }

  public void showNotify()
  {
    if (this.handler != null) this.handler.restoreMusic();
  }
}
