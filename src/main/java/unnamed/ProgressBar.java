/*
 * A full-screen loading indicator: the label text wrapped above an outlined bar whose fill tracks
 * value between base and max. step, skip and complete advance the value, clamped to max, and make
 * the bar the current screen so the new value is drawn. layout records the most recent bar in a
 * static field for getCurrent. When the bar is hidden or shown, it suspends or restores the owner
 * menu's music.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

//-------------------------------------------------------------------
// ProgressBar
// Индикатор прогресса
//-------------------------------------------------------------------

public class ProgressBar extends GameCanvas
{
    //---------------------
    // Свойства
    //---------------------




    public int max;

    public int base = 0;
    public int value;
    private String label;
    public int width;
    public int height;
    public int textHeight;

    public int x;
    public int y;
    public int barX;
    public int barY;



    public GraphicTools tools = GraphicTools.getInstance();

    public int style = 1;


    public int color = GraphicTools.gray(0xff);


    public boolean done = false;

    public String[] lines;
    public GameMenu owner;

    public ProgressBar(int max, String label, int x, int height, GameMenu owner)
    {
	this.owner = owner;
	this.max = max;
	this.label = label;
	this.x = x;
	// The bar spans the screen width minus x on each side.
	this.width = this.getWidth() - 2 * x;
	this.height = height;
	this.layout();
	// Centres the text and bar together vertically. A screen height of 320, bar height 10 and text
	// height 20 give y 145 and barY 165.
	this.y = (this.getHeight() - height - textHeight) / 2;
	this.barX = this.x;
	this.barY = y + textHeight;

    }

    // Размещение	
    private static ProgressBar current;

    public void layout()
    {

	current = this;
	tools = GraphicTools.getInstance();

	if (label != null)
	{
	    if (tools == null)
		Alerts.showError("gTools == null!");
	    lines = tools.wrapText(label, width);
	    if (lines != null)
		textHeight = tools.computeHeight(lines.length,true);
	}else{
	    lines = new String[0];
	    textHeight = 0;
	}
    }

    public static ProgressBar getCurrent()
    {
	return current;
    }

    // шаг
    public void step()
    {
	advance(1);
    }

    // продвижение на заданное число шагов, не дальше максимума
    public void advance(int increment)
    {
	// The value is clamped: with max 90 and value 89, advance(2) sets 90 instead of 91.
	if (value <= max - increment)
	    value += increment;
	else
	    value = max;
	GameCanvas.getInstance().setCurrent(this);
    }

    // Рисование
    public void paint(Graphics g)
    {

	if (value > max)
	    value = max;


	int fillWidth = 0;

	// Style 1 clears the whole screen to the background colour before drawing.
	if (style == 1)
	{
	    GraphicTools.fillBackground(g, GameContext.backgroundColor);
	}
	for (int line=0;line<lines.length;line++){	    
	    tools.drawString(g, x, y + tools.computeHeight(line, true), 
		    width, textHeight, 
		    lines[line], 
		    2);
	}


	// расчет полосы
	int range = max - base;
	int innerWidth = width - 4;
	int scaled = (value - base) * innerWidth;

	// Filled pixel width in integer steps; base 0, max 90, value 45, width 100: innerWidth 96,
	// scaled 4320, fillWidth 48. range == 0 gives an empty bar instead of dividing by zero.
	fillWidth = (range == 0) ? 0 : (scaled - (scaled % range)) / range;



	g.setClip(0, 0, this.getWidth(), this.getHeight());
	g.setColor(color);


	// The outline is width-1 by height-1 so it fits inside width by height. The fill is inset 2
	// pixels on each side, which matches innerWidth = width - 4.
	g.drawRect(barX, barY, width - 1, height - 1);



	g.fillRect(barX + 2, barY + 2, fillWidth, height - 4);

    }
    // Методы управления

    public void skip()
    {
	advance(2);
    }

    public void complete()
    {
	// Advancing by the remaining distance sets value exactly to max.
	advance(max - value);
    }


    public void hideNotify(){
	owner.suspendMusic();
    }

    public void showNotify(){
	owner.restoreMusic();
    }

}
