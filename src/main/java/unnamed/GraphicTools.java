/*
 * Drawing and text helper, shared as a singleton that extends Random so the game can also use it
 * for random numbers. Its current BitmapFont drives the text work: wrapText splits a string into
 * rows that fit a pixel width, breaking at spaces, tabs, hyphens or soft-break marks, and
 * drawLines draws those rows with line spacing and alignment; drawText chains the two. Static
 * helpers load images, build colours and fill the screen background. The constructor stores the
 * instance that getInstance returns, so an object must be created before any caller asks for it.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GraphicTools
    extends Random
    {
    // Хранилище экземпляра геймтулз
    public static GraphicTools instance;

    // Текущий шрифт
    public BitmapFont font = null;

    // Символы переноса
    public char hyphenChar = '-';
    public char softBreakChar  = '`';

    // Добавлять перевод строки в начало текста
    public boolean prefixNewline = true;

    public GraphicTools()
        {
        super();

        // The last object constructed becomes the shared instance; getInstance returns null until
        // one exists.
        instance = this;
        }

    public static GraphicTools getInstance()
        {
        return instance;
        }

    // Установка текущего шрифта
    public void setFont(BitmapFont o)
        {
        font = o;
        }

    // Вычисление количества строк, помещающихся в заданную высоту (с учетом промежутков)
    public int countFittingLines(int viewHeight, boolean edge)
        {
        int count = 0;
        int height = 0;

        while(height < viewHeight)
            {
            height += font.getGlyphHeight();

            if(edge)
                height += font.getLineSpacing();

            if(height < viewHeight)
                {
                count++;
                }

            if(!edge)
                height += font.getLineSpacing();
            }

        return count;
        }

    // Вычисление высоты по числу строк
    public int computeHeight(int count, boolean edge)
        {
        // count lines with a gap between each pair, or after each line when edge is set. For
        // example, 3 lines of glyph 10 with spacing 2 give 34, or 36 with edge.
        return font.getLineSpacing() * (count + (edge ? 0 : -1)) + count * font.getGlyphHeight();
        }

    // Разбивает текст на строки заданной ширины
    public String[] wrapText(String text, int lineWidthPixels)
        {
        if(font == null)
            Alerts.showError("Font is not set!");

        if(text == null)
            Alerts.showError("GraphicTools.getStrings():String is null!");

        if(prefixNewline)
            {
            // Ставим перевод строки в начало текста, чтобы текст отобразился с новой строки
            text = "\n" + text;
            }

        int charPixels = 0;

        // Строка 
        String row = "";

        int rowWidthPixels = 0;

        // Длина строки
        int rowLength = 0;

        StringListBuilder list = new StringListBuilder();

        int hyphenPixels = font.getCharWidth(hyphenChar);

        // Ширина строки вместе с символом переноса
        int textWidthPixels = hyphenPixels;

        // Число символов, которые помещаются вместе с символом переноса
        int fittingCharLength = 0;

        for(int charIndex = 0; charIndex < text.length(); charIndex++)
            {
            char c = text.charAt(charIndex);

            charPixels = font.getCharWidth(c);

            // Если это не первый символ строки и символ имеет ширину
            if(rowLength > 0 && charPixels > 0)
                {
                // Добавляем промежуток между символами
                rowWidthPixels += font.getCharGap();

                textWidthPixels += font.getCharGap();
                }

            // Добавляем ширину символа
            rowWidthPixels += charPixels;

            textWidthPixels += charPixels;

            if(textWidthPixels <= lineWidthPixels)
                {
                fittingCharLength++;
                }

            // Если ширина результирующей строки больше ширины поля вывода
            if(rowWidthPixels > lineWidthPixels)
                {
                if(rowLength >= 1)
                    {
                    // Если текущий символ пробельный
                    if(isSpace(c))
                        {
                        if(isNewline(c))
                            {
                            // Перевод строки обрабатывается заново в следующей строке
                            charIndex--;
                            }
                        }

                    else
                        {
                        char lastChar = row.charAt(rowLength - 1);

                        // The current character is read again on the next line. The trailing space,
                        // or the newline that began the row, stays in the finished row.
                        if(isSpace(lastChar))
                            {
                            charIndex--;
                            }

                        // Строка уже заканчивается символом переноса
                        else if(isHyphen(lastChar))
                            {
                            charIndex--;
                            }

                        else
                            {
                            // Ищем место разрыва
                            int posSpace = row.lastIndexOf(' ');
                            
                            int posTab = row.lastIndexOf('\t');

                            int posDash = -1;

                            int posHyphen = row.lastIndexOf(hyphenChar);

                            if(fittingCharLength > 0)
                                posDash = row.substring(0, fittingCharLength).lastIndexOf(softBreakChar);

                            if(posTab > posSpace)
                                posSpace = posTab;
                            
                            if(posDash > posSpace)
                                posSpace = posDash;

                            if(posHyphen > posSpace)
                                posSpace = posHyphen;
                            
                            // Если места разрыва нет
                            if(posSpace == -1)
                                {
                                charIndex--;
                                }

                            else
                                {
                                boolean dash = false;
                                
                                boolean hyph = false;

                                if(row.charAt(posSpace) == softBreakChar)
                                    dash = true;

                                if(row.charAt(posSpace) == hyphenChar)
                                    hyph = true;

                                // Символ переноса остается в строке
                                int cutPos = posSpace;

                                // A hyphen stays at the end of the row, while a space or tab at
                                // the break is dropped.
                                if(hyph)
                                    cutPos++;

                                row = row.substring(0, cutPos);

                                // The row began at text index charIndex - rowLength. Rewinding to
                                // that start plus posSpace makes the loop's increment continue at
                                // the character after the break.
                                charIndex = charIndex - rowLength + posSpace;
                                
                                // A soft-break mark is replaced by a visible '-' on the row that
                                // ends there.
                                if(dash)
                                    row += "-";
                                }
                            }
                        }
                    }

                // Добавляем строку
                list.add(row);

                // Сбрасываем параметры
                row = "";

                rowLength = 0;

                rowWidthPixels = 0;

                textWidthPixels =  hyphenPixels;

                fittingCharLength = 0;
                }

            // Если следующий символ - перевод строки
            else if(charIndex < text.length() - 1 && (text.charAt(charIndex + 1) == '\n' || text.charAt(charIndex + 1) == '\r'))
                {
                list.add(row + c);
                row = "";
                rowWidthPixels = 0;
                rowLength = 0;

                textWidthPixels = hyphenPixels;
                fittingCharLength = 0;
                }

            // Или просто инкрементируем значения
            else
                {
                rowLength++;

                row += c;
                }
            }

        // Добавление строки
        if(rowLength > 0)
            {
            list.add(row);
            }

        return list.toArray();
        }

    public int drawLines(Graphics g, String[] strings, int x, int y, int frameWidth, int frameHeight, int alignment)
        {
        if(strings == null) return 0;

        if(font == null)
            Alerts.showError("drawStrings: Font not set.");

        for(int idx = 0; idx < strings.length; idx ++)
            {
            // Null entries are replaced with "" in the caller's own array.
            if(strings[idx] == null)
                strings[idx] = "";
            }

        int innerWidth = 0;

        int alignVert = alignment;
        // The horizontal flags are the alignment with TOP, BOTTOM and BASELINE removed.
        int alignHorz = alignment & ~Graphics.TOP & ~Graphics.BOTTOM & ~Graphics.BASELINE;

        String text = "";

        int textLen = strings.length;

        int ht = 0;

        // Вертикальное центрирование блока строк
        if((alignVert & Graphics.BASELINE) != 0)
            {
            int textHeight = textLen * font.getGlyphHeight() + (textLen - 1) * font.getLineSpacing();

            ht = (frameHeight - textHeight) / 2;
            }

        for(int lineIndex = 0; lineIndex < strings.length; lineIndex++)
            {
            if(strings[lineIndex] != null)
                {
                text = strings[lineIndex].toString();

                // Расстояние между строками
                if(lineIndex > 0)
                    ht += font.getLineSpacing();

                // The height left below the current line, kept between 0 and frameHeight; it
                // limits the line's drawing area.
                int hh = frameHeight - ht;
                
                if(hh < 0)
                    hh = 0;
                
                if(hh > frameHeight)
                    hh = frameHeight;

                int yy = y + ht;

                // A block taller than the frame gives a negative offset; the clip rectangle then
                // starts at y instead.
                if(y + ht < y)
                    {
                    yy = y;
                    }

                // RIGHT is removed for the last line, for a line that ends in a break, and for a
                // line whose next line starts with one; the flags are restored after the line is
                // drawn.
                if(lineIndex == (strings.length - 1)
                    || text.endsWith("\n")
                    || text.endsWith("\r")
                    || (lineIndex < strings.length - 1
                        && strings[lineIndex + 1] != null
                        && strings[lineIndex + 1].toString().startsWith("\n"))
                    || (lineIndex < strings.length - 1
                        && strings[lineIndex + 1] != null
                        && strings[lineIndex + 1].toString().startsWith("\r")))
                    {
                    alignHorz = alignHorz & ~Graphics.RIGHT;
                    }

                font.drawAligned(g, x, y + ht, frameWidth, hh, text, alignHorz, new Rect(x, yy, frameWidth, hh));

                alignHorz = alignment & ~Graphics.TOP & ~Graphics.BOTTOM & ~Graphics.BASELINE;

                ht += font.getGlyphHeight();
                }
            }

        // Возвращаем координату
        return ht;
        }

    // Вывод многострочного текста
    public int drawText(Graphics g, String string, int x, int y, int width, int height, int alignment)
        throws GameException
        {
        if(string == null)
            return 0;
        
        // Установлен ли шрифт
        if(font == null)
            Alerts.showError("Font is not set!");

        // Получение строк
        String[] text = wrapText(string, width);

        // Вывод строк
        return drawLines(g, text, x, y, width, height, alignment);
        }

    private boolean isHyphen(char c)
        {
        return c == hyphenChar;
        }

    private boolean isSpace(char c)
        {
        return c == ' ' || c == '\t' || c == '\n' || c == '\r';
        }

    private boolean isNewline(char c)
        {
        return c == '\n' || c == '\r';
        }

    // Вывод текста с применением размерностей
    public void drawString(Graphics g, int x, int y, int w, int h, String string, int alignment)
        {
        // The clip rectangle is the same box as the drawing area.
        font.drawAligned(g, x, y, w, h, string, alignment, new Rect(x, y, w, h));
        }

    public static Image loadImage(String name)
        {
        Image image = null;

        try
            {
            // Returns null after showing an alert if the resource cannot be read, so callers must
            // check for null.
            image = Image.createImage(name);
            }

        catch(IOException ex)
            {
            Alerts.showError("Cannot open file '" + name + "'");
            }

        return image;
        }

    public static int rgb(int r, int g, int b)
        {
        // Packs the components as 0xRRGGBB without masking, so each must be in 0–255. For example,
        // rgb(255, 128, 0) gives 0xFF8000.
        return (r << 16) | (g << 8) | (b);
        }

    public static int gray(int v)
        {
        return rgb(v, v, v);
        }

    public BitmapFont getFont()
        {
        return font;
        }

    // Отрисовка изображения по центру
    public static void drawImageCentered(Graphics g, int width, int height, Image img, int anchor)
        {
        // The image is always placed at the centre of the given width and height with HCENTER |
        // VCENTER.
        g.drawImage(img, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
        }

    // Заливка фона цветом
    public static void fillBackground(Graphics g, int color)
        {
        GameCanvas canvas = GameCanvas.getInstance();

        // Размеры экрана
        int screenWidth = canvas.getWidth();

        int screenHeight = canvas.getHeight();

        // The clip is reset to the full canvas so the fill covers the whole screen, whatever clip
        // was set before.
        g.setClip(0, 0, screenWidth, screenHeight);

        g.setColor(color);

        // Заливка
        g.fillRect(0, 0, screenWidth, screenHeight);
        }

    public int next(int bits)
        {
        // Makes the protected Random.next public. next(bits) returns a value from 0 to 2^bits - 1;
        // for example, next(16) gives 0 to 65535.
        return super.next(bits);
        }
    }
