/*
 * A shared settings object. getInstance creates one on first use, and any directly constructed
 * Settings replaces the stored instance. musicOn starts false.
 */
package unnamed;

//-------------------------------------------------------------------
//Class Settings
//Параметры
//-------------------------------------------------------------------

public class Settings
{
    public static boolean verbose = false;

    public boolean musicOn;

    public static Settings instance;

    public Settings()
    {
	instance = this;
    }

    public static Settings getInstance(){
	if (instance==null){
	    instance = new Settings();
	}
	return instance;
    }
}
