package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Paged text viewer: a header icon, a wrapped item list, optional sub-item text and a MenuScreen
 * shown under the text once it ends. showMainText draws the main lines, subScrollActive draws the
 * sub-item lines, and subMenuOpen draws subMenu and sends most keys to it.
 */
public class ScrollMenu {
    /** shared graphics helper for images and text */
    public GraphicTools tools = GraphicTools.getInstance();
    /** icon shown in header normally */
    public Image normalIcon;
    /** alternate header icon shown while flashing */
    public Image alertIcon;
    /** page icon shown while the sub-menu is open */
    public Image pageIcon;
    /**
     * Header chevrons; paint shows prevIcon and nextIcon in alternate blink phases, never both at
     * once.
     */
    public Image prevIcon;
    public Image nextIcon;

    /** screen width for text wrapping */
    public int width;
    /** screen height */
    public int height;
    /** horizontal text padding */
    public int padding = 2;
    /**
     * Vertical gap between the header image and the first text line; getListBottom also subtracts
     * it.
     */
    public int gap = 2;
    /**
     * When set, the header flash cycle runs even without an alert icon, and the chevrons alternate
     * with it.
     */
    public boolean hintEnabled = false;
    /** width available for text */
    public int textWidth;
    /**
     * Height available for the text lines.
     */
    public int textHeight;

    /** image drawn below the header icons */
    public Image headerImage;
    /** whether the sub-menu is open */
    public boolean subMenuOpen = false;
    /** start time in seconds of the page icon blinking */
    public long blinkStartSec = 0;
    /** blinking period in seconds while the sub-menu is open */
    public int blinkPeriod = 2;
    /**
     * Second in which the header flash cycle began; 0 means not started, and paint then sets it.
     */
    public long flashStartSec = 0;
    /**
     * Each flash phase lasts this many seconds, so one cycle is twice that. With 3, seconds 0-2
     * show the normal icon and 3-5 the alert icon.
     */
    public int flashPeriod = 3;
    /** X-position of left cursor */
    public int leftCursorX = 3;
    /** X-position of right cursor */
    public int rightCursorX = 166;
    /** Y-offset of cursor row */
    public int cursorY = 1;
    /** time of the last right cursor blink toggle */
    public long cursorTimeMs = 0;
    /** blink phase of the right cursor */
    public boolean cursorBlinkOn = true;
    /** whether the left cursor is drawn */
    public boolean cursorLeftVisible = true;
    /** whether the right cursor is drawn */
    public boolean cursorRightVisible = false;
    /** font for the sub-menu */
    public BitmapFont font;
    /** resource path of the normal icon */
    public String normalPath;
    /** resource path of the alert icon */
    public String alertPath;
    /** resource path of the page icon */
    public String pagePath;
    /** resource path of the previous chevron icon */
    public String prevPath;
    /** resource path of the next chevron icon */
    public String nextPath;

    public int topOffset = RoadmanConstants.HEADER_TOP_OFFSET;
    /** y-position of the header image */
    public int headerOffset = 68;
    /** line count from which a page break is inserted before a long item */
    public int scrollThreshold;
    /** full list of text items */
    public String[] items;
    /** items currently visible below header */
    public String[] visibleItems;
    /** starting index for visible items */
    public int topIndex = 0;
    /** number of visible items in main list */
    public int visibleCount;
    /** maximum lines fitting on screen */
    public int pageSize;
    /** whether the main text lines are drawn */
    public boolean showMainText = true;
    /** whether the sub-item text is shown */
    public boolean subScrollActive = false;
    /** full sub-item list */
    public String[] subItems;
    /** visible sub-items when scrolling */
    public String[] visibleSubItems;
    /** starting index for visible sub-items */
    public int subTopIndex;
    /** number of visible sub-items */
    public int subVisibleCount;
    /** delegate menu for opened sub-items */
    public MenuScreen subMenu;

    /** left cursor image clip */
    public ClipImage cursorLeft;
    /** right cursor image clip */
    public ClipImage cursorRight;

    /**
     * Constructs a ScrollMenu with given font and dimensions.
     * @param font the bitmap font for the sub-menu
     * @param width the screen width
     * @param height the screen height
     */
    public ScrollMenu(BitmapFont font, int width, int height) {
        this.font = font;
        this.width = width;
        this.height = height;

        // setHeaderImage does not call layout, so until layout runs again with a header image,
        // pageSize and scrollThreshold stay 0 and only textWidth is set.
        this.layout();
    }

    /**
     * Sets the path to the normal icon and loads it.
     */
    public void setNormalPath(String path) {
        this.normalPath = path;
        // A null path stores null and keeps the previously loaded icon. The leading "/" makes the
        // resource path absolute. paint tests these paths, not the icons, to decide what to draw.
        if (path != null) {
            this.normalIcon = GraphicTools.loadImage("/" + path);
        }
    }
    /**
     * Sets the path to the alert icon and loads it.
     */
    public void setAlertPath(String path) {
        this.alertPath = path;
        if (path != null) {
            this.alertIcon = GraphicTools.loadImage("/" + path);
        }
    }
    /**
     * Sets the path to the page icon and loads it.
     */
    public void setPagePath(String path) {
        this.pagePath = path;
        if (path != null) {
            this.pageIcon = GraphicTools.loadImage("/" + path);
        }
    }
    /**
     * Sets the path to the previous chevron icon and loads it.
     */
    public void setPrevPath(String path) {
        this.prevPath = path;
        if (path != null) {
            this.prevIcon = GraphicTools.loadImage("/" + path);
        }
    }
    /**
     * Sets the path to the next chevron icon and loads it.
     */
    public void setNextPath(String path) {
        this.nextPath = path;
        if (path != null) {
            this.nextIcon = GraphicTools.loadImage("/" + path);
        }
    }
    /**
     * Sets the header background image.
     */
    public void setHeaderImage(Image img) {
        this.headerImage = img;
    }
    /**
     * Sets the cursor image and splits it into left/right.
     */
    public void setCursorImage(Image img) {
        // left cursor from the first 8x6 frame
        cursorLeft  = new ClipImage(img, 0, 0, 8, 6);
        // right cursor from the second 8x6 frame
        cursorRight = new ClipImage(img, 8, 0, 8, 6);
    }

    /**
     * Resets the menu state and repositions scroll positions.
     */
    public void reset() {
        // refreshVisibleItems must run before updateScroll, because getSpaceLeft reads
        // visibleItems.length.
        topIndex = 0;
        showMainText = true;
        refreshVisibleItems();
        updateScroll();
    }
    /**
     * Sets list items and wrapping, then resets.
     * @param items the text items to display
     */
    public void setItems(String[] items) {
        // Flattens all wrapped items into one line list. An item that does not fit in the rest of
        // the current page is pushed to the next page with "" lines, but only when the page
        // already holds at least scrollThreshold lines. Otherwise the item crosses the page break.
        // Example with pageSize 9 and threshold 6: at acc 7, a 3-line item gets 2 blank lines and
        // starts the next page. At acc 4, a 6-line item is not padded and is split across pages.
        StringListBuilder lb = new StringListBuilder();
        int acc = 0;

        // Every item is wrapped with the current textWidth, so layout must run before this.
        String[][] wrapped = new String[items.length][];
        for (int i = 0; i < items.length; i++) {
            wrapped[i] = tools.wrapText(items[i], this.textWidth);
        }

        for (int i = 0; i < items.length; i++) {
            String[] parts = wrapped[i];
            if (acc > 0) {

                // Reduces acc to the line position within the current page. This needs pageSize >
                // 0, otherwise the modulo throws. When acc equals pageSize, left is 0: no blank
                // lines are added and acc restarts at 0.
                if (acc > this.pageSize) {
                    acc %= this.pageSize;
                }
                int  left = this.pageSize - acc;
                if (parts.length > left) {
                    if (acc >= scrollThreshold) {
                        for (int j = 0; j < left; j++) {
                            lb.add("");
                        }
                        acc = 0;
                    }
                }
            }

            for (int j = 0; j < parts.length; j++) {
                lb.add(parts[j]);
            }
            acc += parts.length;
        }
        this.items = lb.toArray();
        this.reset();

    }
    /**
     * Sets sub-items (wrapped) for sub-menu.
     */
    public void setSubItems(String subItem) {
        // With a count of 0, getSubItemsHeight reports no height while sub-scrolling, until
        // refreshVisibleSubItems runs. A null argument clears subItems only; subTopIndex and
        // visibleSubItems keep their old values.
        this.subVisibleCount = 0;
        if (subItem == null) {
            this.subItems = null;
            return;
        }

        this.subItems = tools.wrapText(subItem, this.textWidth);
    }
    /**
     * Opens a new MenuScreen for sub-item interaction.
     * @param items items for the sub-menu
     */
    public void openSubMenu(String[] items) {
        // updateScroll, updateSubMenuFocus, moveDown and paint all dereference subMenu. setItems
        // already reaches it through reset when the list ends on its first page and there are no
        // sub-items, so create it before that.
        subMenu = new MenuScreen(
                items,
                this.font,
                1,
                GameContext.cursorImage
        );
    }
    /**
     * Computes layout metrics like pageSize and blank-line threshold.
     */
    public void layout() {
        // Example: width 176 with padding 2 gives textWidth 172.
        this.textWidth = this.width - this.padding*2;
        // Without a header image, only textWidth is updated.
        if (this.headerImage!=null) {
            // The pixel height left for text: screen height minus the header image and headerOffset.
            // It is passed as the height limit to drawLines.
            this.textHeight = this.height - this.headerImage.getHeight() - this.headerOffset;
            this.pageSize = tools.countFittingLines(textHeight, false);
            // Page boundaries change with pageSize, so paging restarts from the top.
            this.topIndex = 0;
            int rem = this.pageSize % 3;
            // About two thirds of pageSize, with the remainder added in full: 9 gives 6, 10 gives
            // 7, 11 gives 8.
            this.scrollThreshold = (this.pageSize-rem)/3*2+rem;
        }
    }
    /**
     * Closes sub-menu and returns to main list.
     */
    public void closeSubMenu() {
        this.subScrollActive = false;
        this.subMenuOpen = false;
        this.reset();
    }
    /**
     * @return bottom Y of the scrollable region
     */
    public int getListBottom() {
        // Requires headerImage. Example: height 208, offset 68, image 20 and gap 2 give 118.
        return this.height - (this.headerOffset + this.headerImage.getHeight() + this.gap);
    }
    /**
     * @return pixels remaining below list for sub-items or clearing
     */
    public int getSpaceLeft() {
        // Subtracts the height of the visible lines, each with its gap, from the list bottom.
        return this.getListBottom() - tools.computeHeight(this.visibleItems.length,true);
    }
    public void enterSubMenu() {
        // Hides the main lines, then shows the sub-item text and the menu.
        this.showMainText = false;
        this.subScrollActive = true;
        this.subMenuOpen = true;

    }
    /**
     * The left cursor marks that going back is possible; the right cursor marks that going forward
     * is possible. Inside the sub-menu, the left cursor always shows when sub-item text exists,
     * because LEFT returns to it. Without sub-item text, it shows only if the list is scrolled.
     */
    private void updateCursorState() {
        if (this.subMenuOpen) {
            if (this.subItems!=null) {
                this.cursorLeftVisible = true;
            } else {
                boolean notFirst  = (topIndex > 0);
                this.cursorLeftVisible = notFirst;
            }

            this.cursorRightVisible = false;
            return;
        }
        // when not in sub-menu, show left only if the list is scrolled
        if (topIndex == 0) {
            cursorLeftVisible = false;
        } else {
            cursorLeftVisible = true;
        }

        // the right cursor is always shown outside the sub-menu
        cursorRightVisible = true;
    }

    /**
     * @return total height needed for visible sub-items
     */
    public int getSubItemsHeight() {
        // While sub-scrolling, only the visible slice counts; otherwise all sub-item lines count.
        // It is 0 when there are no sub-items.
        return this.subItems!=null?tools.computeHeight(this.subScrollActive?this.subVisibleCount:this.subItems.length,true):0;
    }

    public void updateSubMenuFocus() {
        // Only opens the menu, never closes it. It opens when the space between the list bottom
        // and the sub-item text reaches subMenu.getMinimumHeight().
        if (!this.subScrollActive) return;
        int diff = this.getListBottom() - this.getSubItemsHeight();
        if (diff >= this.subMenu.getMinimumHeight()) {
            this.subMenuOpen = true;
        }
    }

    /**
     * Determines whether to show more text or sub-items.
     */
    public void updateScroll() {
        // While main lines remain past this page, the main text stays shown. On the last page
        // without sub-items, the menu opens if it fits under the visible lines. With sub-items,
        // the menu opens through moveDown instead.
        if ((topIndex + pageSize) < items.length) {
            // there is still more main text below
            this.showMainText = true; // show next text
        } else {
            if (this.subItems == null) { // no sub-items
                // if there's enough space, open the sub-menu
                if (this.getSpaceLeft() >= this.subMenu.getContentHeight()) {
                    this.subScrollActive = true;
                    this.subMenuOpen = true;
                }
            }
        }
        this.updateSubMenuFocus();
    }
    /**
     * Copies the current slice of items into visibleItems array.
     */
    public void refreshVisibleItems() {
        // recompute visible slice
        topIndex = topIndex<0?0:topIndex;
        // Clamps the negative topIndex that scrollUp leaves on the first page. visibleCount is the
        // smaller of the remaining lines and pageSize: 23 lines, topIndex 18 and pageSize 9 give
        // 5.
        visibleCount = items.length - topIndex;
        visibleCount = visibleCount<pageSize? visibleCount : pageSize;
        visibleItems = new String[visibleCount];
        for (int i=0; i<visibleCount; i++) {
            visibleItems[i] = items[topIndex+i];
        }
    }
    /**
     * Copies the current slice of sub-items into visibleSubItems array.
     */
    public void refreshVisibleSubItems() {
        // Does nothing without sub-items; the old visibleSubItems is kept.
        if (this.subItems!=null) {
            this.subTopIndex = this.subTopIndex<0?0:this.subTopIndex;
            this.subVisibleCount = this.subItems.length-this.subTopIndex;
            this.subVisibleCount = this.subVisibleCount>this.pageSize?this.pageSize:this.subVisibleCount;

            this.visibleSubItems = new String[this.subVisibleCount];
            for (int i=0; i<this.subVisibleCount; i++) {
                this.visibleSubItems[i] = this.subItems[this.subTopIndex+i];
            }
        }
    }
    /**
     * Scrolls up one page in main text or exits sub-mode.
     */
    public void scrollUp() {
        // Leaves the sub-item text and the menu. It steps back a page only if the main text was
        // shown. Coming back from the sub-item view, where showMainText is false, it just shows
        // the current page again.
        this.subMenuOpen = false;
        this.subScrollActive = false;
        if (showMainText) {
            topIndex -= pageSize;
            refreshVisibleItems();
        }
        showMainText = true;
    }
    /**
     * Moves up in main text or sub-items as appropriate.
     */
    public void moveUp() {
        if (this.subScrollActive) {
            if (this.subItems!=null) {
                // Pages back through the sub-item text and hides the menu. On the first sub-item
                // page, it returns to the main text page instead.
                if (this.subTopIndex>0) {
                    this.subMenuOpen = false;
                    this.subTopIndex-=this.pageSize;
                    this.refreshVisibleSubItems();
                } else {
                    this.subScrollActive = false;
                    this.subMenuOpen = false;
                    this.showMainText = true;
                }
            } else {
                // With no sub-item text, the menu followed the main text directly. Go back only if
                // the list is not at its top.
                if (topIndex>0){
                    this.scrollUp();
                }
            }
            return;
        }

        // After sub-item text, UP closes the menu and shows that text again.
        if (this.subItems!=null && this.subMenuOpen) {
            // close the sub-menu and return to the sub-item text
            this.subScrollActive = true;
            this.subMenuOpen = false;
            return;
        }

        // page back through the main list
        this.scrollUp();
        this.updateScroll();
    }
    /**
     * Moves down in main text or pages sub-items.
     */
    public void moveDown() {
        // Guards direct calls; handleKey already sends keys to subMenu while it is open.
        if (this.subMenuOpen) return;

        if (this.subScrollActive) {
            if (this.subItems!=null) {
                // On the last sub-item page, the sub-item text is dropped and the menu opens.
                if (this.subTopIndex + this.pageSize >= this.subItems.length) {
                    this.subMenuOpen = true;
                    this.subScrollActive = false;
                } else {
                    this.subTopIndex+=this.pageSize;
                    this.refreshVisibleSubItems();
                    this.updateSubMenuFocus();
                }
            } else {
                this.subMenuOpen = true;
            }
            return;
        }

        // not in sub-menu => advance main list
        boolean reachedEnd = false;

        // On the last main page, topIndex stays and the view switches to the first sub-item page.
        if (topIndex + pageSize >= items.length) {
            reachedEnd = true;
        } else {
            topIndex += pageSize;
        }

        refreshVisibleItems();
        if (reachedEnd) {
            showMainText = false;
            this.subScrollActive = true; // switch to sub-item text
            this.subTopIndex = 0;
            this.refreshVisibleSubItems();
        }

        if (this.subScrollActive) {
            // keep the main text shown if it fits together with the sub-items and the sub-menu
            if (this.visibleCount < this.scrollThreshold && this.getSpaceLeft()>=this.getSubItemsHeight()+this.subMenu.getContentHeight()) {
                this.showMainText = true;
            }
        }


        this.updateScroll();

    }
    /**
     * @return height of header icon plus gap
     */
    public int getHeaderSpacing() {
        return this.headerImage.getHeight()+this.gap;
    }
    /**
     * Renders the menu, header, text lines and cursors or sub-menu.
     * @param g graphics context
     * @param offsetX horizontal offset of the menu
     * @param offsetY unused
     * @param screenWidth unused
     * @param screenHeight unused
     * @param pageIndex draw mode; cursors, text and sub-menu are drawn only for 0 or 1
     * @throws GameException propagated from drawing
     */
    public void paint(Graphics g, int offsetX,
                      int offsetY, int screenWidth, int screenHeight, int pageIndex) throws GameException {
        int headerHeight = this.headerOffset;
        // Text starts below the header image plus gap. Example: 68 + 20 + 2 = 90.
        int beginY = headerHeight + getHeaderSpacing();
        int xPos = offsetX + padding;
        int cursorX = offsetX + 3;
        int anchor = Graphics.TOP | Graphics.LEFT;
        int preHintX = 37;
        int nextHintX = 53;
        // The page icon is shown only while the menu is open and a page path is set. Clearing
        // flashStartSec restarts the header flash on the normal icon after the menu closes.
        if (this.subMenuOpen && this.pagePath != null) {
            this.flashStartSec = 0;
            if (this.blinkStartSec == 0) {
                this.blinkStartSec = System.currentTimeMillis()/1000;
            }
            // With blinkPeriod 2, seconds 0-1 show the previous chevron and seconds 2-3 the next
            // chevron; the cycle is 4 seconds.
            boolean showPage = ((System.currentTimeMillis()/1000 - this.blinkStartSec)%(this.blinkPeriod*2)) >= this.blinkPeriod;

            g.drawImage(this.pageIcon, offsetX, 0, anchor);
            if (this.prevPath!=null && !showPage) {
                g.drawImage(this.prevIcon, offsetX+preHintX, 0, anchor);
            }
            if (this.nextPath!=null && showPage) {
                g.drawImage(this.nextIcon, offsetX+nextHintX, 0, anchor);
            }
        } else {
            this.blinkStartSec = 0;
            boolean showAlert = false;
            // With only hints enabled, the icon stays normal because alertPath is null, but the
            // chevrons still alternate.
            if (this.alertPath!=null || this.hintEnabled) {
                if (this.flashStartSec == 0) {
                    this.flashStartSec = System.currentTimeMillis()/1000;
                }
                showAlert = ((System.currentTimeMillis()/1000 - flashStartSec)%(this.flashPeriod*2)) >= flashPeriod;
            }
            Image icon = (showAlert&&alertPath!=null) ? alertIcon : normalIcon;
            g.drawImage(icon, offsetX, 0, anchor);
            if (this.hintEnabled) {
                if (this.prevPath!=null && !showAlert) {
                    g.drawImage(this.prevIcon, offsetX+preHintX, 0, anchor);
                }
                if (this.nextPath!=null && showAlert) {
                    g.drawImage(this.nextIcon, offsetX+nextHintX, 0, anchor);
                }
            }
        }
        // Requires headerImage; it is drawn at headerOffset.
        g.drawImage(headerImage, offsetX, headerHeight, anchor);


        // draw list items
        if (pageIndex == 0 || pageIndex == 1) {
            long nowMs = System.currentTimeMillis();
            // The first paint only records the time. After that, the right cursor toggles at most
            // once per paint, when 500 ms have passed.
            if (this.cursorTimeMs == 0) {
                this.cursorTimeMs = nowMs;
            } else {
                if (nowMs >= this.cursorTimeMs + 500) {
                    this.cursorBlinkOn   = !this.cursorBlinkOn;
                    this.cursorTimeMs = nowMs;
                }
            }

            updateCursorState();
            if (cursorLeftVisible) {
                this.cursorLeft.drawAt(g, offsetX + leftCursorX, headerHeight+this.cursorY);
            }

            if (this.cursorBlinkOn && this.cursorRightVisible) {
                this.cursorRight.drawAt(g, offsetX + this.rightCursorX, headerHeight+this.cursorY);
            }

            int y = beginY;
            int visibleHeight = 0;
            // visibleHeight adds up the heights that drawLines returns, so the sub-items stack
            // under the main lines and the menu under both.
            if (this.showMainText) {
                visibleHeight += tools.drawLines(
                        g, this.visibleItems,
                        xPos, y+visibleHeight,
                        textWidth, textHeight,
                        17
                );
            }
            if (this.subScrollActive && this.subItems!= null) {
                visibleHeight += tools.drawLines(
                        g, this.visibleSubItems,
                        xPos, y+visibleHeight,
                        textWidth, textHeight,
                        17
                );

            }
            if (this.subMenuOpen) {
                // open submenu and draw
                int menuY = y + visibleHeight + 3;

                int menuH = height - menuY;
                Rect r =
                        new Rect(
                                0,
                                menuY,
                                textWidth,
                                menuH
                        );
                this.subMenu.setBounds(r);

                this.subMenu.setScrollX(cursorX);

                this.subMenu.drawItems(g);
            }
        }
    }


    /**
     * Handles input keys for menu navigation or delegates to sub-menu.
     * @param keyCode the key code pressed
     * @return selected index or -1 if none
     */
    public int handleKey(int keyCode) {
        // LEFT always goes back, even closing an open menu. UP goes back only while the menu is
        // closed; otherwise subMenu gets UP to move inside itself.
        if (keyCode == Canvas.LEFT || (keyCode == Canvas.UP && !subMenuOpen)) {
            moveUp();
            return -1;
        }

        // While the menu is open, every key except LEFT goes to subMenu, and its result is
        // returned.
        if (subMenuOpen) {
            return subMenu.handleKey(keyCode);
        } else {
            if (keyCode == Canvas.RIGHT || keyCode == Canvas.DOWN || keyCode == Canvas.FIRE) {
                moveDown();
                return -1;
            }
        }

        return -1;
    }

    public int getHeaderOffset() {
        return this.headerOffset;
    }

    public void setHintEnabled(boolean enabled) {
        this.hintEnabled = enabled;
    }
}
