package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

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
