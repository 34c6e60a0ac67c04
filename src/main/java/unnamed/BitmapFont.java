package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Glyphs are cut from a fixed grid, each with its own width. Lowercase letters of the built-in
 * alphabets are drawn with the glyphs of their uppercase counterparts.
 */
public class BitmapFont {
    /** extra spacing value */
    public int extraSpacing = 2;
    /** line spacing of the last constructed font */
    public static int baseLineSpacing;
    /** default gap from config */
    public static int baseCharGap;
    /** array of glyph clips */
    public ClipImage[] glyphs;
    /** total glyph slots incl. blank */
    public int glyphCount;
    /** maps char codes to glyph index */
    public int[] charToGlyph;
    /** fixed width of each grid cell */
    public int glyphCellWidth;
    /** height of a single glyph */
    public int glyphHeight;
    /** maximum char code loaded */
    public char maxChar = 0;
    /** pixel width for newline */
    public int newlineWidth = 5;
    /** width of a tab character */
    public int tabWidth = 5;
    /** horizontal spacing value */
    public int charGap;
    /** line spacing */
    public int lineSpacing;
    /** Lowercase alphabet string */
    public String lowerAlphabet = "абвгдеёжзийклмнопрстуфхцчшщъыьэюя";
    /** Uppercase alphabet string */
    public String upperAlphabet = "АБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ";
    /** maps chars to their case-swapped counterpart */
    public char[] charMap;
    /** highest char code for map */
    public char mapMax = 0;
    /** min upper char */
    public char upperMin = 65535;
    /** max upper char */
    public char upperMax = 0;
    /** min lower char */
    public char lowerMin = 65535;
    /** max lower char */
    public char lowerMax = 0;

    /**
     * Constructs a BitmapFont by slicing the given spritesheet.
     * @param sheet the image containing all glyphs
     * @param rows number of grid rows in sheet
     * @param cols number of grid cols in sheet
     * @param widths array of widths per glyph (len == chars.length)
     * @param chars array of character codes matching each glyph
     * @param baseCharGap base horizontal gap from config
     * @param lineSpacing base line spacing from config
     * @throws GameException if data length mismatches
     */
    public BitmapFont
            (
                    Image sheet,
                    int rows,
                    int cols,
                    int[] widths,
                    char[] chars,
                    int baseCharGap,
                    int lineSpacing
            )
            throws GameException {
        // These static fields are overwritten by every constructed font, so they hold the values
        // of the last font built.
        BitmapFont.baseCharGap=baseCharGap;
        this.charGap=baseCharGap;
        BitmapFont.baseLineSpacing=lineSpacing;
        this.lineSpacing=lineSpacing;
        this.loadGlyphs(
                sheet,
                rows,
                cols,
                widths,
                chars
        );
    }
    /**
     * Cuts up the image into individual glyphs and builds mapping tables.
     * @param img source spritesheet
     * @param rows grid rows
     * @param cols grid columns
     * @param widths per-glyph pixel widths
     * @param chars per-glyph char codes
     * @throws GameException if widths/chars length mismatch
     */
    public void loadGlyphs(
            Image img,
            int rows,
            int cols,
            int[] widths,
            char[] chars
    ) throws GameException {
        // Cell size is the sheet size divided evenly; leftover pixels are ignored. Example: 200 px
        // over 16 columns gives 12 px cells, and the last 8 px are unused.
        glyphCellWidth = (img.getWidth() - (img.getWidth() % cols)) / cols;
        glyphHeight = (img.getHeight() - (img.getHeight() % rows)) / rows;

        // One extra slot holds the empty glyph for characters that are not in chars.
        glyphCount = chars.length + 1;

        // Mismatches are only reported; loading goes on with the given arrays.
        if (widths.length == 0) {
            Alerts.showError("widths.length == 0!");
        }

        // compare number of symbols with number of widths
        if (widths.length != chars.length) {
            Alerts.showError("widths.length != chars.length");
        }

        // creating secondary images for each of the glyphs
        glyphs = new ClipImage[glyphCount];
        for (int j = 0; j < rows; j++) {
            for (int i = 0; i < cols; i++) {
                // Row-major index into widths and glyphs, so rows*cols must not exceed
                // chars.length. Slots past rows*cols stay null.
                int index = j*cols + i;
                int posX = i * glyphCellWidth;
                int posY = j * glyphHeight;
                // creation of the temporary abstraction of a glyph
                glyphs[index] =
                        new ClipImage(
                                img,
                                posX, posY,
                                widths[index],
                                this.glyphHeight
                        );
            }
        }
        // last slot is an empty glyph used for unknown chars
        glyphs[glyphCount-1] =
                new ClipImage
                ( null, 0, 0, 0, this.glyphHeight );

        // creating a character to glyph interdependent array
        // find the maximum value in the available char keys
        for (int i = 0; i < glyphCount - 1; i++) {
            maxChar = chars[i] > maxChar ? chars[i] : maxChar;
        }
        // The table spans every code up to the highest loaded character, so its size follows that
        // code, not the glyph count.
        this.charToGlyph = new int[maxChar + 1]; // we can access the maximum value index

        // initialize all of them with the empty glyph
        for (int i = 0; i < maxChar + 1; i++) {
            charToGlyph[i] = glyphCount - 1; // this is the empty glyph
        }
        // replace key-associated char values
        // with the glyph's index
        for (int i = 0; i < glyphCount - 1; i++) {
            // If a character appears twice, the later glyph index wins.
            charToGlyph[ chars[i] ] = i;
        }

        // для приведения букв в верхний регистр и обратно
        for (int i = 0; i < lowerAlphabet.length(); i++) {
            char ch = lowerAlphabet.charAt(i);
            mapMax  = ch > mapMax ? ch : mapMax;
            lowerMax= ch > lowerMax?ch: lowerMax;
            lowerMin= ch < lowerMin?ch: lowerMin;
        }
        for (int i = 0; i < upperAlphabet.length(); i++) {
            char ch = upperAlphabet.charAt(i);
            mapMax = ch > mapMax ? ch : mapMax;
            upperMax = ch > upperMax ? ch : upperMax;
            upperMin = ch < upperMin ? ch : upperMin;
        }
        // Letters pair by position, so both alphabets must have the same length and order.
        // Lowercase maps to uppercase and uppercase to lowercase.
        charMap = new char[mapMax + 1];

        for (int i = 0; i < lowerAlphabet.length(); i++) {
            char ch = lowerAlphabet.charAt(i);
            charMap[ch] = upperAlphabet.charAt(i);
        }
        for (int i = 0; i < upperAlphabet.length(); i++) {
            char ch = upperAlphabet.charAt(i);
            charMap[ch] = lowerAlphabet.charAt(i);
        }
    }

    /**
     * Measures the total pixel width of the given text.
     * @param text string to measure
     * @return width in pixels
     */
    public int measureText(String text) {
        // Characters of width 0 add neither width nor gap. The gap goes before every visible
        // character not at index 0. Example: widths 4 and 5 with gap 2 give 11.
        int returnWidth = 0;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            int w   = getCharWidth(ch);
            if (w > 0) {
                if (i > 0) {
                    returnWidth += getCharGap(); // between chars
                }
                returnWidth += w;
            }
        }
        return returnWidth;
    }
    /**
     * Draws a single character at given coords, clipped to clip_rect.
     * Characters above the highest loaded code are not drawn.
     * @param g graphics context
     * @param x screen x-position
     * @param y screen y-position
     * @param ch character to draw
     * @param clip_rect clipping rectangle
     */
    public void drawChar(
            Graphics g,
            int x,
            int y,
            char ch,
            Rect clip_rect
    ) {
        // Mapping happens before the range check, so a lowercase letter uses its uppercase glyph.
        ch = mapChar(ch);
        if (ch > maxChar) {
            return;
        }
        int glyph = charToGlyph[ ch ];
        glyphs[glyph].drawClipped(g, x, y, clip_rect);
    }
    /**
     * Draws text at (x,y), centering it within width if the center flag is set.
     * @param g graphics context
     * @param x top-left x
     * @param y top-left y
     * @param width allocated width
     * @param height allocated height
     * @param text the string to draw
     * @param align alignment flags
     * @param clip_rect clipping rectangle
     * @return the rectangle actually drawn into
     * @throws IllegalArgumentException if conflicting align flags
     */
    public Rect drawAligned(
            Graphics g,
            int x,
            int y,
            int width,
            int height,
            String text,
            int align,
            Rect clip_rect
    )
            throws IllegalArgumentException {
        // Flag bits as named in the messages: 2 center, 4 right, 8 justify, 0x20 bottom, 0x40
        // vertical center.
        if ((align & 4) != 0 && (align & 2) != 0)
            throw new IllegalArgumentException("ALIGN_RIGHT && ALIGN_CENTER");
        if ((align & 4) != 0 && (align & 8) != 0)
            throw new IllegalArgumentException("ALIGN_RIGHT && ALIGN_JUSTIFY");
        if ((align & 2) != 0 && (align & 8) != 0)
            throw new IllegalArgumentException("ALIGN_RIGHT && ALIGN_CENTER");
        if ((align & 0x20) != 0 && (align & 0x40) != 0)
            throw new IllegalArgumentException("ALIGN_BOTTOM && ALIGN_VCENTER");
        // for centering
        int dx,dy;
        dx = dy = 0;

        // Only centering moves the text; dy stays 0 and the returned rectangle takes its size from
        // clip_rect. Example: width 100 and text 40 give dx 30. Text wider than width gives a
        // negative dx.
        if ((align & 2) != 0)
        {
            text = text.trim(); // remove whitespaces at the end and at the start
            dx = (width - this.getTextWidth(text)) / 2;
        }
        this.drawString(g, x + dx, y + dy, text, clip_rect);
        return new Rect(x + dx, y + dy, clip_rect.width, clip_rect.height);
    }
    /**
     * Draws a full string one char at a time, applying charGap.
     * @param g graphics context
     * @param x start x-position
     * @param y start y-position
     * @param text string to draw
     * @param clip_rect clipping rectangle
     */
    public void drawString(
            Graphics g,
            int x,
            int y,
            String text,
            Rect clip_rect
    ) {
        if (text == null) {
            Alerts.showError("gFont.drawString(g, x, y, str, clip_rect): str == null!");
            return;
        }

        char ch;
        int offsetX   = 0;
        int charWidth = 0;
        for (int i = 0, len = text.length(); i < len; i++) {
            ch        = text.charAt(i);
            charWidth = getCharWidth(ch);
            if (charWidth > 0) {
                // Places the gap the same way measureText counts it, so drawn and measured widths
                // agree.
                offsetX += i > 0 && charWidth > 0 ? charGap : 0;
                drawChar(g, x + offsetX, y, ch, clip_rect);
                offsetX += charWidth;
            }
        }
    }
    /**
     * Sets line-advance in pixels.
     * @param lineSpacing new spacing value
     */
    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }
    /** @return current line-advance in pixels */
    public int getLineSpacing() {
        return this.lineSpacing;
    }
    /** @return natural line height (glyph height) */
    public int getLineHeight() {
        return this.getGlyphHeight();
    }

    /**
     * Sets the extra spacing value.
     * @param extraSpacing extra spacing value
     */
    public void setExtraSpacing(int extraSpacing) {
        this.extraSpacing = extraSpacing;
    }
    /**
     * Measures text width (alias of measureText).
     * @param text string to measure
     * @return pixel width
     */
    public int getTextWidth(String text) {
        return this.measureText(text);
    }
    private char mapChar(char ch) {
        // Codes above the alphabet table pass through unchanged. Within the lowercase range,
        // charMap supplies the uppercase letter; everything else is returned as is.
        if (ch > mapMax) {
            return ch;
        }

        if (ch >= lowerMin && ch <= lowerMax) {
            return charMap[ch];
        } else if (ch >= upperMin && ch <= upperMax) {
            return ch; // uppercase
        } else {
            return ch;
        }
    }
    /**
     * @return pixel height of each glyph
     */
    public int getGlyphHeight() {
        return this.glyphHeight;
    }
    /**
     * @return horizontal spacing between chars
     */
    public int getCharGap() {
        return this.charGap;
    }
    /**
     * Returns glyph width for char, newlineWidth/tabWidth for line breaks and tabs,
     * or 5 for spaces and chars above the highest loaded code.
     * @param ch character to measure
     * @return width in pixels
     */
    public int getCharWidth(char ch) {
        ch = mapChar(ch);
        // The check order matters: codes above maxChar return 5 before the space test. Codes
        // within range but not loaded resolve to the empty glyph, created with width 0, so
        // measureText and drawString skip them.
        if (ch > maxChar) {
            return 5;
        }

        if (ch == ' ') {
            return 5;
        } else if (ch == '\n' || ch == '\r') {
            // line change               line width
            return this.newlineWidth;
        } else if (ch == '\t') {
            // table                   table width
            return this.tabWidth;
        } else {
            return this.glyphs[ this.charToGlyph[ch] ].getClipWidth();
        }
    }
}
