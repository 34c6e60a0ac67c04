/*
 * Holds the game's dialog texts as static slots that loadDialogs fills from the resource /dlg.txt,
 * one line per slot, in a fixed order. Most slots are one-element arrays or groups of several
 * elements; a few are plain strings. All of them start null and stay null until loading. The
 * loaded flag lets callers such as GameMenu.startGame read the file only once. The about and
 * controls texts are literals and are not read from the file.
 */
package unnamed;

// Тексты диалогов игры, загружаемые из /dlg.txt
public class Dialogs
{
    /**
     * Set true only after every slot is filled. It stays false when the file runs short, so the
     * next caller tries loading again.
     */
    public static boolean loaded = false;

    /**
     * loadDialogs writes element 0 of these arrays and never replaces the array itself, so any
     * code holding the array sees the loaded text.
     */
    public static String dialogText1[] = {
	null 
    };
    public static String dialogText2 = null;
    public static String dialogText3[] = {
	null 
    };

    public static String dialogText4[] = {
	null 
    };
    public static String dialogText5 = null;
    public static String dialogText6[] = {null};
    public static String dialogText7[] = {null};
    public static String dialogText8[] = {null};
    public static String dialogText9[] = {null};
    public static String dialogText10 = null;
    public static String dialogGroup1[] = {
	null, 
	null, 
	null, 
	null, 
	null,
	null
    };
    public static String dialogGroup2[] = {
	null, 
	null, 
	null, 
	null, 
	null,
	null
    };

    public static String dialogText11[] = {null};
    public static String dialogGroup3[] = {null, null, null, null};
    public static String dialogText12[] = {null};
    public static String dialogText13[] = {null};
    public static String dialogText14[] = {null};
    public static String dialogText15[] = {null};
    public static String dialogText16[] = {null};
    public static String dialogGroup4[] = {null, null, null};
    public static String dialogText17[] = {null};
    public static String dialogText18[] = {null};
    public static String dialogText19[] = {null};
    public static String dialogText20[] = {null};
    public static String dialogGroup5[] = {null, null};
    public static String dialogText21[] = {null};
    public static String dialogText22[] = {null};
    public static String dialogText23[] = {null};
    public static String dialogGroup6[] = {null, null};
    public static String dialogText24[] = {null};
    public static String dialogText25[] = {null};
    public static String dialogText26[] = {null};
    public static String dialogGroup7[] = {null, null};
    public static String dialogText27[] = {null};
    public static String dialogText28[] = {null};
    public static String dialogText29[] = {null};
    public static String dialogGroup8[] = {null, null};
    public static String dialogText30[] = {null};
    public static String dialogText31[] = {null};
    public static String dialogText32 = null;
    public static String dialogTable[][] = {
	{null},
	{null},
	{null}, 
	{null}, 
	{null},
	{null}
    };
    public static String dialogText33[] = {null};
    public static String dialogText34[] = {null};
    public static String dialogText35 = null;
    public static String dialogText36 = null;
    public static String dialogText37 = null;
    /////////
    public static String aboutText = "Любовь-загадка\nВерсия 1.0.0.";
    /**
     * A fixed help text that loadDialogs never overwrites.
     */
    public static String controlsText =
	"Листание текста\n4 - влево\n6 - вправо\n5 - выбор";


    /////чтение диалогов
    public static void loadDialogs(){
	
	// загрузка по порядку
	String[] lines = GameContext.readLines("/dlg.txt");
	// Running position in lines. Each assignment takes the next line, so the order of the
	// statements below is the file format: adding or moving a slot shifts every slot after it.
	int index = 0;
	try{

	    // Seventy lines are read in all; any lines after the seventieth are ignored.
	    dialogText1[0] = lines[index++];
	    dialogText2 = lines[index++] ;
	    dialogText3[0] = lines[index++];
	    dialogText4[0] = lines[index++];
	    dialogText5 =  lines[index++];
	    dialogText6[0] =  lines[index++];
	    dialogText7[0] =  lines[index++];
	    dialogText8[0] =  lines[index++];
	    dialogText9[0] =  lines[index++];
	    dialogText10 =    lines[index++];
	    dialogGroup1[0] = lines[index++];
	    dialogGroup1[1] = lines[index++];
	    dialogGroup1[2] = lines[index++];
	    dialogGroup1[3] = lines[index++];
	    dialogGroup1[4] = lines[index++];
	    dialogGroup1[5] = lines[index++];

	    dialogGroup2[0] = lines[index++];
	    dialogGroup2[1] = lines[index++];
	    dialogGroup2[2] = lines[index++];
	    dialogGroup2[3] = lines[index++];
	    dialogGroup2[4] = lines[index++];
	    dialogGroup2[5] = lines[index++];

	    dialogText11[0] =  lines[index++];
	    dialogGroup3[0] = lines[index++];
	    dialogGroup3[1] = lines[index++];
	    dialogGroup3[2] = lines[index++];
	    dialogGroup3[3] = lines[index++];
	    dialogText12[0] = lines[index++];
	    dialogText13[0] = lines[index++];
	    dialogText14[0] = lines[index++];
	    dialogText15[0] = lines[index++];
	    dialogText16[0] = lines[index++];
	    dialogGroup4[0] = lines[index++];
	    dialogGroup4[1] = lines[index++];
	    dialogGroup4[2] = lines[index++];
	    dialogText17[0] = lines[index++];
	    dialogText18[0] = lines[index++];
	    dialogText19[0] = lines[index++];
	    dialogText20[0] = lines[index++];
	    dialogGroup5[0] = lines[index++];
	    dialogGroup5[1] = lines[index++];
	    dialogText21[0] = lines[index++];
	    dialogText22[0] = lines[index++];
	    dialogText23[0] = lines[index++];
	    dialogGroup6[0] = lines[index++];
	    dialogGroup6[1] = lines[index++];
	    dialogText24[0] = lines[index++];
	    dialogText25[0] = lines[index++];
	    dialogText26[0] = lines[index++];
	    dialogGroup7[0] = lines[index++];
	    dialogGroup7[1] = lines[index++];
	    dialogText27[0] = lines[index++];
	    dialogText28[0] = lines[index++];
	    dialogText29[0] = lines[index++];
	    dialogGroup8[0] = lines[index++];
	    dialogGroup8[1] = lines[index++];
	    dialogText30[0] = lines[index++];
	    dialogText31[0] = lines[index++];
	    dialogText32 = lines[index++];

	    dialogTable[0][0] = lines[index++];
	    dialogTable[1][0] = lines[index++];
	    dialogTable[2][0] = lines[index++];
	    dialogTable[3][0] = lines[index++];
	    dialogTable[4][0] = lines[index++];
	    dialogTable[5][0] = lines[index++];

	    dialogText33[0] = lines[index++];
	    dialogText34[0] = lines[index++];
	    dialogText35 = lines[index++];
	    dialogText36 = lines[index++];
	    // Index 69, the seventieth line, is the last one read.
	    dialogText37 = lines[index++];
	    
	    loaded = true;
	}catch (IndexOutOfBoundsException e){
	    // If the file has fewer than seventy lines, reading past its end throws. Slots filled
	    // before that keep their text, the rest stay null, and loaded remains false.
	    Alerts.showError("Archive corrupted: dialogs;");
	}

    }

    


}
