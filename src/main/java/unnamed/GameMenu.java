/*
 * The main menu is an implicit List. populateList rebuilds its items from the saved-game and music
 * state, and commandAction maps the chosen item's action code to a menu step. Starting or
 * continuing a game and answering the yes/no dialogs are not done in the command handler; it sets
 * pendingAction, and run() later carries that out and clears it. While a game screen exists, music
 * requests and the Menu command go to it, and pause, resume, detach and end move control between
 * the menu and the game.
 */
package unnamed;

import TextGame.GameMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

//-------------------------------------------------------------------
//GameMenu
//Главное меню
//-------------------------------------------------------------------

public class GameMenu extends List implements CommandListener, Runnable

{

    //----------------
    // Свойства
    //----------------
    private int itemCount = 0;

    /**
     * endGame resets selected from this value before the menu is shown again.
     */
    public int savedIndex = 0;
    /**
     * The list index kept between rebuilds so that the highlight survives populateList.
     */
    public int selected = 0;

    private List list = this;

    private GamePlay gameScreen;

    private GameMIDlet midlet;

    private Alerts errorHandler;
    
    private SoundPlayer music;
    private Command backCommand;
    private Command okCommand;
    private Command menuCommand;
    private Command exitCommand;
    private Command selectCommand;    

    public MenuScreen parent = null;
    public MenuScreen dialog;    
    
    /**
     * Cleared by openDialog and set from dialog.isSelected() in run(), so it is true only once the
     * open question has been answered.
     */
    private boolean dialogFinished = false;
    
    public GameCanvas canvas = GameCanvas.getInstance();


    public BitmapFont font = GraphicTools.getInstance().getFont();

    // пункт меню

    class MenuItem
    {
		public String label;
		public int action;
    }

    /**
     * Codes handled by run(): 1 new game, 2 exit question, 4 continue question, 5 load saved game;
     * 0 means nothing is pending.
     */
    private int pendingAction = 0;

    public MenuItem items[];
    
    public String[] yesNoLabels = {"Да","Нет"};
    
    /**
     * Makes suspendMusic save musicWasOn only on the first call, so repeated suspends cannot
     * overwrite the saved setting with the false they set themselves.
     */
    public boolean musicSuspended;

	public boolean musicWasOn;
	//----------------------
	// Конструктор
	//----------------------
    
    public GameMenu(GameMIDlet midlet) throws GameException
    {
	super("", List.IMPLICIT);

	this.midlet = midlet;
	this.errorHandler = midlet.errorHandler;
	initCommands();    
    }
    
    private void initCommands() throws GameException
    {		
	    okCommand = new Command("Ok", Command.OK, 4);
		selectCommand = new Command("OK", Command.BACK, 2);
		menuCommand = new Command("Меню", Command.SCREEN, 1);
		
		// Menu music is loaded here only when it is enabled at construction; otherwise startMusic
		// loads it later on demand.
		if (Settings.getInstance().musicOn) loadMusic();		

    }
    
    public void setParent(MenuScreen value){
    	parent = value;    	
    }
    
    // Построить список
    
	private void buildItems() throws GameException
    {

	// Deletes the old entries from last to first so each index is still valid when it is deleted.
	// itemCount still holds the old count at this point.
	for (int i = itemCount - 1; i >= 0; i--)
	{
	    this.list.delete(i);
	}

	int index = 0;
	// 20 is only the array capacity; itemCount is cut down to the number actually added, at most
	// six.
	itemCount = 20;
	items = new MenuItem[itemCount];
	// The continue item (action 19) appears only when a saved game exists, so every later item's
	// position shifts by one depending on it.
	if (GamePlay.hasSavedGame())
	    items[index++] = new MenuItem(){{action = 19; label = "Продолжить";}};	
	items[index++] = new MenuItem(){{action = 0; label = "Новая игра";}};
	// The music item shows the current state and carries the opposite action: 18 turns music off
	// and 17 turns it on.
	if (Settings.getInstance().musicOn)
	    items[index++] = new MenuItem(){{action = 18; label = "Музыка:вкл";}};
	else
	    items[index++] = new MenuItem(){{action = 17; label = "Музыка:выкл";}};

	items[index++] = new MenuItem(){{action = 22; label = "Помощь";}};
	items[index++] = new MenuItem(){{action = 2; label = "Авторы";}};
	items[index++] = new MenuItem(){{action = 3; label = "Выход";}};

	itemCount = index;
    }

    ////
    // построить пункты
    public void populateList()
    {
	try
	{
	    buildItems();
	}
	catch (GameException ge)
	{
	    errorHandler.showMessage(ge.getMessage());
	}


	for (int i = 0; i < itemCount; i++)
	{
	    this.list.append(items[i].label, null);
	}

	this.list.setCommandListener(this);

	// The old highlight is restored only when it still falls inside the rebuilt list.
	if (selected < itemCount && selected >= 0)
	{
	    this.list.setSelectedIndex(this.selected, true);
	}
    }
    
    //---------------------
    // Активация
    //---------------------
    public void activate() throws GameException
    {

	populateList();

	if (this.parent != null)
	    {
	    	
	    	// A parent in state 2 that has no title image is first prepared by GameContext before
	    	// it is shown.
	    	if (this.parent.state == 2 && this.parent.getTitleImage() == null){
	    		GameContext.prepareScreen(parent);
	    	}
	    	
	    	this.canvas.setCurrent(this.parent);
	    	
	    }
	startMusic();

    }
	
	//------------------------
	// Команды 
	//------------------------
    public void commandAction(Command command, Displayable d)
	 {
		 try
		 {
	 		if (list==null) Alerts.showError("GameMenu.commandAction(): list == null");
			try{
				if (command == this.backCommand || command == this.exitCommand )
			 	{
					askExit();
			 	}
				
				if (command == menuCommand){
					pauseGame();
				}

			 	if (command == List.SELECT_COMMAND || command == okCommand || command == selectCommand)
			 	{

					this.selected = list.getSelectedIndex();


					// The list position is looked up in items, so the order of items in buildItems
					// decides which action each position runs.
					switch (items[this.selected].action)
					{	
					// New game and continue only set pendingAction here; run() does the actual
					// work.
					case 0:
						requestNewGame();
						break;				
					case 2: /// авторы
						showAuthors();
						break;
					case 3: /// выход
						askExit();
						break;
					case 5: /// продолжение игры
						resumeGame();
						break;
					case 17: /// включить музыку
						Settings.getInstance().musicOn = true;
					    startMusic();
						break;
					case 18: ////выключить музыку
						Settings.getInstance().musicOn = false;
					    pauseMusic();
						break;
					case 19:
						requestGame();
						break;
					case 22: /// помощь
						showHelp();
						break;				
					 
					}
					
					// The list is rebuilt after every selection so that labels such as the music
					// toggle reflect the change.
					this.populateList(); // update text labels

				}
			}catch (NullPointerException NPE){
				Alerts.showError("GameMenu.commandAction(): NullPE:"+NPE.getMessage());
			}
		 }
		catch (GameException ge)
		 {
			this.errorHandler.showMessage(ge.getMessage());
		 }
    }
    
    private void showDialog(String label){
	// The yes/no dialog is built on demand and reused. run() sets it to null after an answer, so
	// the next question builds a fresh one.
	if (dialog == null){
	    dialog = new MenuScreen(yesNoLabels, font, 1, GameContext.cursorImage);
	    dialog.setTask(this);
    	}
	dialog.clearAction();
	dialog.setTitle(label);
	layoutDialog();

    }    
    private void layoutDialog()
    {
	Rect r = parent.getBounds();
	int state;
	int flags = 2;

	// During a game the dialog paints over the game screen through the paint hook, with state 4
	// and flags 0x12. Its top is placed one line height plus spacing below the game content:
	// content height 200, line height 12 and spacing 2 give a top of 214.
	if (this.gameScreen != null){
	    state = 4;
	    dialog.setPaintHook(gameScreen);
	    flags = flags | 0x10;
	    r.top = gameScreen.getContentHeight()+(font.getLineHeight())+font.getLineSpacing();
	}else{
	    // On the menu the dialog uses state 2 and flags 0x42, takes minY from the parent's top,
	    // covers the whole canvas and reuses the parent's title image.
	    state = 2;
	    dialog.setMinY(r.top);
	    r = new Rect(0,0,canvas.getWidth(),canvas.getHeight());
	    flags = flags | 0x40;
	    if (parent != null){
		dialog.setTitleImage(parent.getTitleImage());
	    }
	}

	dialog.setState(state);
	dialog.setBounds(r);
	dialog.setFlags(flags);
    }

    public void openDialog(int pending){
	this.dialogFinished = false;
	canvas.setCurrent(dialog);
	// Records which question is open so that run() knows how to read the answer.
	this.setPendingAction(pending);
    }

    public void askContinue()
    {
	this.showDialog("Продолжить игру?");
	openDialog(4);
    }

    public void askExit() throws GameException
    {
	this.showDialog("Выйти из игры?");
	openDialog(2);
    }
    
    /**
     * Stops the canvas, disposes the game and releases the music before asking the platform to
     * destroy the MIDlet.
     */
    public void exitGame(){
	canvas.setStopped(true);
	if (gameScreen!=null) gameScreen.dispose();
	this.releaseMusic();
	if (music != null) music.closePlayer();
	midlet.destroyApp(false);
	midlet.notifyDestroyed();
    }
    
    public void run(){
	
	try{
	    
	    if (this.pendingAction != 0){
		switch (this.pendingAction)
		{
		case 1: // новая игра
		    enterGame();
		    pendingAction = 0;
		    break;
		// Nothing happens until the dialog reports a selection; until then pendingAction stays 2
		// and later calls check again. An answer of 0 exits the game; any other value reactivates
		// the menu.
		case 2: // вопрос о выходе
		    if (dialog!=null){
			this.dialogFinished = dialog.isSelected();
			if (this.dialogFinished){
			    if (this.dialog.getPendingAction() == 0){
				exitGame();
			    }else{
				activate();
			    }
			    pendingAction = 0;
			    dialog = null;
			}
		    }
		    break;
		// A nonzero answer restarts the current stage through detachGame before the game resumes;
		// 0 resumes the game as it was.
		case 4: // вопрос о продолжении
		    if (dialog!=null){
			this.dialogFinished = dialog.isSelected();
			if (this.dialogFinished){
			    if (this.dialog.getPendingAction() != 0){				
				this.detachGame();
			    }
			    resumeGame();
			    pendingAction = 0;
			    dialog = null;
			}
		    }
		    break;
                case 5: // продолжение сохраненной игры
		    showGame();
		    pendingAction = 0;
		    break;
		}
	    }
	    
	}catch (GameException ge){
	    Alerts.showError(ge.getMessage());
	}


    }

    ////
    // новая игра
    ///
    /// старт
    public void startGame()
    {
	// The bar's maximum is 90. The calls below move the value to 1, 3, 4, 5 and 7, and complete
	// then jumps to 90.
	ProgressBar progress = new ProgressBar(90, "Загрузка", 1, 10, this);
	this.canvas.setCurrent(progress);
	progress.step();
	if (Dialogs.loaded == false) Dialogs.loadDialogs();
	gameScreen = new GamePlay(this.midlet, progress);
	progress.skip();
	gameScreen.setListener(this);
	this.canvas.addCommand(menuCommand);
	progress.step();
	this.canvas.setCommandListener(this);
	progress.step();
	// The menu's player is closed before the game's music starts; startMusic reloads it if it is
	// needed again.
	releaseMusic();
	progress.skip();
	gameScreen.playMusic();
	progress.complete();
    }

    private void enterGame() throws GameException
    {
	startGame();
	this.canvas.setCurrent(this.gameScreen);
    }

    private void requestNewGame() throws GameException
    {
	setPendingAction(1);
    }


    ///// меню ///
    public void pauseGame(){
	if (gameScreen!=null)
	{
	    gameScreen.pauseGame();
	    // The game screen is set to page 2 before the continue question is shown over it.
	    gameScreen.setPageIndex(2);
	}
	askContinue();
    }


    public void resumeGame()
    {
	try
	{
	    if (gameScreen != null){
		// A finished game keeps its current page instead of going back to page 0.
		if (!gameScreen.finished){
		    
		    gameScreen.setPageIndex(0);
		}
		gameScreen.resumeGame();
	    }
	    canvas.setCurrent(this.gameScreen);
	    // detachGame drops the canvas's command listener; the resumed game gets Menu back.
	    this.canvas.setCommandListener(this);
	}
	catch (GameException ge)
	{
	    errorHandler.showMessage(ge.getMessage());
	}
    }

    ////загрузка музыки из ресурса
    public void loadMusic(){
	music = new SoundPlayer("/menu.mid");	
    }
    ////старт музыки
    public void startMusic(){
	// While a game screen exists, music goes to it. Otherwise menu music plays only when musicOn
	// is set, and is loaded first if it was released.
	if (gameScreen!=null){
	    gameScreen.resumeMusic();
	}else{	
	    if (Settings.getInstance().musicOn)
	    {
		if (music == null) loadMusic();	    
		if (music != null) music.play();
	    }

	}
    }
    
    //выгрузка музыки
    public void releaseMusic(){
	if (music!=null)
	{
	    music.closePlayer();
	}
	// music is cleared so that the next startMusic loads /menu.mid again.
	music = null;
	System.gc();
    }
    
    public void pauseMusic(){
	if (gameScreen != null) {
	    gameScreen.pauseMusic();
	}else{
	    if (music != null) music.pause();
	}

    }    
    public void detachGame() throws GameException{
	// The Menu command stops reaching this listener until resumeGame sets it again.
	this.canvas.setCommandListener(null);
	gameScreen.restartStage();
    }
    public void endGame() throws GameException{	
	// Drops the game screen, returns the parent to menu state 2 without a paint hook, restores the
	// saved selection, and reactivates the menu with its music.
	gameScreen.dispose();
	gameScreen = null;
	System.gc();
	if (this.parent!=null){
	    this.parent.setPaintHook(null);
	    this.parent.setState(2);
	}
	selected = savedIndex;	
	activate();
    }    

    public void setPendingAction(int action){
	pendingAction = action;
    }

    public void requestGame()
    {
	setPendingAction(5);
    }

    public void showGame()
    {

	if (gameScreen == null) startGame();
		
	gameScreen.loadGame();
	canvas.setCurrent(this.gameScreen);
	
    }
	
    public void showHelp(){
	SplashScreen help = new SplashScreen(this, GameContext.splashImage, 1);
	canvas.setCurrent(help);
    }
    public void showAuthors()
    {

	SplashScreen screen = new SplashScreen(
		this, 
		GameContext.splashImage, 0);
	canvas.setCurrent(screen);
    }


    /**
     * Called by ProgressBar when it is hidden. It saves the music setting once, forces it off and
     * pauses playback; restoreMusic puts the saved setting back and restarts the music.
     */
    public void suspendMusic() {
	if (!musicSuspended){
	    musicWasOn = Settings.getInstance().musicOn;
	    Settings.getInstance().musicOn = false;
	    musicSuspended = true;
	}
	pauseMusic();
    }


    public void restoreMusic() {
	if (musicSuspended){
	    Settings.getInstance().musicOn = this.musicWasOn;
	    musicSuspended = false;
	}
	startMusic();
    }
}
