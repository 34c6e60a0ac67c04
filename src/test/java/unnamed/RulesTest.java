package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules that the jobs rest on, on the objects the running game has built (font, tools, texts).
 */
public class RulesTest
{
    @BeforeClass
    public static void startEmulator() throws Exception
    {
	Emulator.start();
    }

    private static String[] wrap(String text, int width)
    {
	GraphicTools tools = GraphicTools.getInstance();
	boolean old = tools.prefixNewline;
	tools.prefixNewline = false;
	try
	{
	    return tools.wrapText(text, width);
	}
	finally
	{
	    tools.prefixNewline = old;
	}
    }

    // "ДОМ" is 25 px wide in the shipped font, so two never fit in 40 px.
    @Test
    public void wrapTextBreaksAtSpaceHyphenSoftBreakOrInsideALongWord()
    {
	assertArrayEquals(new String[] {"ДОМ", "ДОМ", "ДОМ"}, wrap("ДОМ ДОМ ДОМ", 40));
	assertArrayEquals(new String[] {"ДОМ-", "ДОМ-", "ДОМ"}, wrap("ДОМ-ДОМ-ДОМ", 40));
	assertArrayEquals(new String[] {"ДОМ-", "ДОМ-", "ДОМ"}, wrap("ДОМ`ДОМ`ДОМ", 40));
	assertArrayEquals(new String[] {"ДОМД", "ОМДО", "МДОМ"}, wrap("ДОМДОМДОМДОМ", 40));
	assertArrayEquals(new String[] {"ДОМ ДОМ"}, wrap("ДОМ ДОМ", 100));
    }

    // the newline before "Ж" and the glyph do not fit in 12 px together
    @Test(timeout = 10000)
    public void wrapTextEndsWhenTheGlyphAfterANewlineOverflows()
    {
	assertArrayEquals(new String[] {"\n", "Ж"}, GraphicTools.getInstance().wrapText("Ж", 12));
    }

    @Test
    public void measureTextCountsGapsCapitalsAndMissingCharacters()
    {
	BitmapFont font = GraphicTools.getInstance().getFont();
	int a = font.measureText("А");
	int b = font.measureText("Б");
	int gap = font.getCharGap();
	assertEquals(a + gap + b, font.measureText("АБ"));
	assertEquals(font.measureText("АБ"), font.measureText("аб"));
	// a character below the highest loaded one but not in the font has no width and no gap
	assertEquals(a + gap + b, font.measureText("АzБ"));
	// one above the highest loaded character counts as 5 px
	assertEquals(a + gap + 5, font.measureText("А\u20ac"));
	assertEquals(5, font.measureText(" "));
    }

    private static GamePlay newGamePlay()
    {
	if (!Dialogs.loaded) Dialogs.loadDialogs();
	return new GamePlay(Emulator.midlet(), new ProgressBar(90, "Загрузка", 1, 10, Emulator.menu()));
    }

    @Test
    public void encodeAndDecodeStateRoundTripAndShortStringKeepsStage() throws Exception
    {
	GamePlay game = newGamePlay();
	game.stage = 3;
	game.pageDone[1] = true;
	game.itemDone[1][2] = true;
	game.itemDone[5][1] = true;
	game.selectedRow = 1;
	game.selectedCol = 2;
	String state = game.encodeState();
	assertEquals("3" + "00000" + "1001" + "000" + "000" + "000" + "001" + "12", state);

	GamePlay loaded = newGamePlay();
	loaded.decodeState(state);
	assertEquals(state, loaded.encodeState());
	assertEquals(3, loaded.stage);

	GamePlay other = newGamePlay();
	other.decodeState("3001");
	assertEquals(6, other.stage);
    }

    private static void addRaw(SettingsStore store, String entry) throws Exception
    {
	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	new DataOutputStream(bytes).writeUTF(entry);
	store.store.addRecord(bytes.toByteArray(), 0, bytes.size());
    }

    @Test
    public void settingsStorePutReplacesMissingIsEmptyRemoveDeletesAll() throws Exception
    {
	SettingsStore store = new SettingsStore("rules-test", true);
	store.putSetting("sound", "on");
	store.putSetting("sound", "off");
	assertEquals("off", store.getSetting("sound"));
	assertEquals(1, store.store.getNumRecords());
	assertEquals("", store.getSetting("missing"));

	addRaw(store, "save0=1");
	addRaw(store, "save0=2");
	store.removeSetting("save0");
	assertEquals("", store.getSetting("save0"));
	assertEquals("off", store.getSetting("sound"));
	assertEquals(1, store.store.getNumRecords());
	store.close();
    }

    /** An item of the given number of lines: each word fills a line of the page on its own. */
    private static String lines(int count)
    {
	StringBuffer text = new StringBuffer("ДОМДОМДОМДОМДОМ");
	for (int i = 1; i < count; i++) text.append(" ДОМДОМДОМДОМДОМ");
	return text.toString();
    }

    @Test
    public void setItemsPadsToNextPageOnlyPastScrollThreshold()
    {
	ScrollMenu view = new ScrollMenu(GraphicTools.getInstance().getFont(), 176, 207);
	view.setHeaderImage(GraphicTools.loadImage("/hline.png"));
	view.layout();
	view.openSubMenu(new String[] {"Далее"});
	assertEquals(9, view.pageSize);
	assertEquals(6, view.scrollThreshold);

	// 7 lines on the page: a 3-line item does not fit, so 2 blank lines push it to the next page
	view.setItems(new String[] {lines(7), lines(3)});
	assertEquals(12, view.items.length);
	assertEquals("", view.items[7]);
	assertEquals("", view.items[8]);
	assertTrue(view.items[9].length() > 0);

	// 4 lines, under the threshold: a 6-line item runs across the page break
	view.setItems(new String[] {lines(4), lines(6)});
	assertEquals(10, view.items.length);
	for (int i = 0; i < view.items.length; i++) assertTrue(view.items[i].length() > 0);
    }

    /** A black picture of the screen's size, as the game paints on it. */
    private static Image blank()
    {
	Image picture = Image.createImage(GameCanvas.screenWidth, GameCanvas.getInstance().getHeight());
	Graphics g = picture.getGraphics();
	g.setColor(0);
	g.fillRect(0, 0, picture.getWidth(), picture.getHeight());
	return picture;
    }

    /** The rows between top and bottom at which painted text starts again after a blank row. */
    private static int[] textTops(Image picture, int top, int bottom)
    {
	int width = picture.getWidth();
	int[] row = new int[width];
	int[] tops = new int[bottom - top];
	int count = 0;
	boolean before = false;
	for (int y = top; y < bottom; y++)
	{
	    picture.getRGB(row, 0, width, 0, y, width, 1);
	    boolean text = false;
	    for (int x = 0; x < width; x++) text |= (row[x] & 0xFFFFFF) != 0;
	    if (text && !before) tops[count++] = y;
	    before = text;
	}
	return Arrays.copyOf(tops, count);
    }

    private static void assertLinePitch(int count, int[] tops)
    {
	BitmapFont font = GraphicTools.getInstance().getFont();
	assertEquals(count, tops.length);
	for (int i = 1; i < count; i++) assertEquals(font.getGlyphHeight() + 3, tops[i] - tops[i - 1]);
    }

    @Test
    public void menuScreenSpacesWrappedLinesAsItsItems()
    {
	MenuScreen menu = new MenuScreen(new String[] {lines(2), lines(2)},
		GraphicTools.getInstance().getFont(), 1, GameContext.cursorImage);
	assertEquals(2, menu.items[0].length);
	menu.setFlags(2);
	Image picture = blank();
	menu.drawItems(picture.getGraphics());
	// the cursors stand beside the text, so only the middle columns are read
	Image middle = Image.createImage(picture, picture.getWidth() / 2 - 18, 0, 36, picture.getHeight(), 0);
	assertLinePitch(4, textTops(middle, 0, middle.getHeight()));
    }

    @Test
    public void progressBarPaintsLabelLinesOneBelowAnotherAndNoLabel()
    {
	ProgressBar bar = new ProgressBar(90, "ЗАГРУЗКА ЗАГРУЗКА", 50, 10, Emulator.menu());
	assertEquals(2, bar.lines.length);
	Image picture = blank();
	bar.paint(picture.getGraphics());
	assertLinePitch(2, textTops(picture, bar.y, bar.barY));

	new ProgressBar(90, null, 1, 10, Emulator.menu()).paint(picture.getGraphics());
    }

    @Test
    public void progressBarAdvanceStopsAtMax()
    {
	ProgressBar bar = new ProgressBar(90, "Загрузка", 1, 10, Emulator.menu());
	bar.advance(89);
	assertEquals(89, bar.value);
	bar.skip();
	assertEquals(90, bar.value);
	bar.step();
	assertEquals(90, bar.value);
    }
}
