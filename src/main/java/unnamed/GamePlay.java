/*
 * Runs a staged, menu-driven text game on the shared canvas, where the number in stage decides
 * which texts, images and option lists the ScrollMenu pageView shows. Key presses enter through
 * keyPressed and handleKey, which use the chosen row or option to move to another stage. setStage
 * then rebuilds the view in updateStageView and writes the progress to the record-store setting
 * "save0" as a digit string, which loadGame reads back through decodeState. drawGame and handleKey
 * take turns through the painting and inputBusy flags. Music follows the musicOn setting, and run
 * reports the end of the game to the GameMenu listener.
 */
package unnamed;

import TextGame.GameMIDlet;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;

public class GamePlay
    extends GameCanvas
    {
    private GameMIDlet midlet;
    /**
     * Font, tools and canvas are read from shared singletons when the object is built, so those
     * singletons must exist before a GamePlay is constructed.
     */
    public BitmapFont font = GameContext.getInstance().getFont();
    public GraphicTools tools = GraphicTools.getInstance();
    public GameCanvas canvas = GameCanvas.getInstance();
    public SoundPlayer music;
    public GameMenu listener;
    public Image arrowImage;
    public int pageIndex = 0;
    private boolean suspended = false;
    /**
     * Stays true while handleKey runs; drawGame yields until it is false, so a frame is not drawn
     * halfway through a stage change.
     */
    private boolean inputBusy = false;
    /**
     * The counterpart of inputBusy: handleKey spins until drawing has finished before it touches
     * the stage.
     */
    private boolean painting = false;
    public int backgroundColor = 0;
    public ProgressBar progressBar;
    /**
     * Width and height are taken once, at construction; drawGame uses them for the clip and to
     * place the arrow.
     */
    public int width = canvas.getWidth();
    public int height = canvas.getHeight();
    public boolean showArrow = true;
    /**
     * Static so that the static hasSavedGame can share the open store with saveGame and loadGame;
     * clearSave closes it and sets it back to null.
     */
    public static SettingsStore saveStore;
    public boolean saved = false;
    /**
     * Set by stage 4 or 11, or by checkFinish; run checks it after each repaint and then calls
     * listener.endGame.
     */
    public boolean finished = false;
    public BitmapFont gameFont;
    public ScrollMenu pageView;
    public int viewWidth;
    public int viewHeight;
    /**
     * Row and option chosen in stages 0/1 and 2; encodeState writes each as one character, so both
     * must stay between 0 and 9 to survive a save.
     */
    public int selectedRow;
    public int selectedCol;
    /**
     * Stage values used are 0 to 9 and 11; initView starts at 6, and only stages up to 9 are
     * saved.
     */
    public int stage;
    public String[][] rowTexts = new String[][] {
        Dialogs.dialogText11,
        Dialogs.dialogText16,
        Dialogs.dialogText20,
        Dialogs.dialogText23,
        Dialogs.dialogText26,
        Dialogs.dialogText29
    };
    /**
     * The length of each row's option list sets how many item flags that row has and which column
     * indexes stage 2 can return.
     */
    public String[][] rowOptions = new String[][] {
        Dialogs.dialogGroup3,
        Dialogs.dialogGroup4,
        Dialogs.dialogGroup5,
        Dialogs.dialogGroup6,
        Dialogs.dialogGroup7,
        Dialogs.dialogGroup8
    };
    /**
     * Indexed as [selectedRow][selectedCol], so each row needs at least as many pages as
     * rowOptions has options for that row.
     */
    public String[][][] pageTexts = new String[][][] {
        {
            Dialogs.dialogText12,
            Dialogs.dialogText13,
            Dialogs.dialogText14,
            Dialogs.dialogText15
        },
        {
            Dialogs.dialogText17,
            Dialogs.dialogText18,
            Dialogs.dialogText19
        },
        {
            Dialogs.dialogText21,
            Dialogs.dialogText22
        },
        {
            Dialogs.dialogText24,
            Dialogs.dialogText25
        },
        {
            Dialogs.dialogText27,
            Dialogs.dialogText28
        },
        {
            Dialogs.dialogText30,
            Dialogs.dialogText31
        }
    };
    /**
     * One-entry lists used as the submenu for stage 3 (introTexts), stages 5, 8 and 9 (infoTexts),
     * and stages 4 and 11 (endTexts).
     */
    public String[] introTexts = new String[] {
        Dialogs.dialogText35
    };
    public String[] infoTexts = new String[] {
        Dialogs.dialogText36
    };
    public String[] endTexts = new String[] {
        Dialogs.dialogText37
    };
    public int pageCount;
    public boolean[] pageDone;
    /**
     * One flag per option of each row, allocated in initView; the game is finished when every flag
     * is true.
     */
    public boolean[][] itemDone;

    /**
     * pageCount comes from dialogGroup1, but initView indexes rowOptions with the same index, so
     * dialogGroup1 must not have more entries than rowOptions (six).
     */
    public GamePlay(GameMIDlet parent, ProgressBar bar)
        {
        super();

        pageCount = Dialogs.dialogGroup1.length;
        pageDone = new boolean[pageCount];
        // Both arrays must be allocated before init, because init calls initView, which fills
        // them.
        itemDone = new boolean[pageCount][];

        progressBar = bar;
        midlet = parent;

        init();
        // Each progressBar.skip call here and in init moves the loading indicator one step
        // forward.
        progressBar.skip();
        }

    public void init()
        {
        // ----------------------------
        // Параметры
        // ----------------------------
        super.sleepMillis = 100;

        backgroundColor = GameContext.defaultColor;
        // The arrow must be loaded before initView, because getBarHeight measures the image to
        // size the view.
        arrowImage = GraphicTools.loadImage("/arrow_soft.png");

        progressBar.skip();
        System.gc();

        // ----------------------------
        // Игровое поле
        // ----------------------------
        progressBar.skip();
        // The view gets the full screen width and the canvas height minus the strip the arrow
        // needs.
        initView(GameCanvas.screenWidth, height - getBarHeight());
        progressBar.skip();

        progressBar.skip();
        // When music is off no player is made here; playMusicNow and resumeMusic create one later
        // if the setting is turned on.
        if (Settings.getInstance().musicOn)
            {
            // Создается плеер
            loadMusic();
            }
        progressBar.skip();
        }

    public void loadMusic()
        {
        music = new SoundPlayer("/game.mid");
        }

    public void setListener(GameMenu m)
        {
        listener = m;
        }

    public void repaintScreen()
        {
        // Перерисовка
        canvas.repaint();
        }

    public void paint(Graphics g)
        {
        // Перерисовка
        drawGame(g);
        }

    public void drawGame(Graphics g)
        {
        // Ожидаем если обрабатывается нажатие клавиши
        while(inputBusy)
            {
            Thread.yield();
            }

        // Устанавливаем признак отрисовки
        painting = true;

        GraphicTools.fillBackground(g, backgroundColor);

        try
            {
            // The current pageIndex goes to the menu; drawing errors are shown as an alert instead
            // of stopping the frame.
            pageView.paint(g, canvas.offsetX, canvas.offsetY, width, height, pageIndex);
            }

        catch(GameException ex)
            {
            Alerts.showError(ex.getMessage());
            }

        // The clip is reset to the whole screen before the arrow is drawn over the menu.
        g.setClip(0, 0, width, height);

        if(showArrow && arrowImage != null && pageIndex == 0)
            {
            // The arrow is drawn only on the first page: 12 pixels in from the right edge, with
            // its bottom on the bottom edge.
            g.drawImage(arrowImage, width - 12, height - arrowImage.getHeight() , Graphics.LEFT | Graphics.TOP);
            }

        // Снимаем признак отрисовки
        painting = false;
        }

    /**
     * Height of the strip reserved under the view. For example, a 10-pixel-high arrow gives 11,
     * and a missing arrow gives 1.
     */
    public int getBarHeight()
        {
        int h = 1;

        if(arrowImage != null)
            h += arrowImage.getHeight();

        return h;
        }

    public void run()
        {
        try
            {
            // Вызов перерисовки экрана
            repaintScreen();

            // Once finished is set, every later call to run repeats endGame, as long as a listener
            // is set.
            if(finished)
                // Сообщаем слушателю о завершении игры
                if(listener != null)
                    listener.endGame();
            }

        catch(GameException ex)
            {
            Alerts.showError(ex.getMessage());
            }
        }

    public void keyPressed(int keyCode)
        {
        try
            {
            // Вызов обработчика нажатой клавиши
            handleKey(getGameAction(keyCode));
            }

        catch(GameException ex)
            {
            Alerts.showError(ex.getMessage());
            }
        }

    public void dispose()
        {
        // Освобождение ресурсов
        disposeMusic();
        }

    public void pauseGame()
        {
        // Остановка игры
        pauseMusic();
        // Only records the paused state; nothing in this class reads suspended.
        suspended = true;
        }

    public void resumeGame()
        throws GameException
        {
        // Возобновление игры
        resumeMusic();
        suspended = false;
        }

    public void playMusic()
        {
        // Запуск игровой музыки

        try
            {
            playMusicNow();
            }

        catch(NullPointerException ex)
            {
            Alerts.showError(ex.getMessage());
            }
        }

    /**
     * Creates the player on demand, so music can start even when init skipped loadMusic.
     */
    private void playMusicNow()
        {
        // Запуск игровой музыки, плеер создается при необходимости
        if(Settings.getInstance().musicOn)
            {
            if(music == null)
                loadMusic();

            music.play();
            }
        }

    public void resumeMusic()
        {
        // Продолжение игровой музыки, плеер создается при необходимости
        if(Settings.getInstance().musicOn)
            {
            // With no player yet, the track is loaded and started from the beginning; an existing
            // player continues with resume.
            if(music == null)
                {
                // Инициализация музыки
                loadMusic();

                music.play();
                }

            else
                music.resume();
            }
        }

    public void pauseMusic()
        {
        // Остановка игровой музыки
        if(music != null)
            music.stop();
        }

    private void disposeMusic()
        {
        if(music != null)
            {
            music.pause();
            music.closePlayer();

            // Clearing the reference makes the next playMusicNow or resumeMusic build a new
            // player.
            music = null;

            System.gc();
            }
        }

    public void restartStage()
        throws GameException
        {
        // The arrow is hidden first; checkFinish then ends the game in stages 6–9, or shows stage
        // 11 in any other stage.
        setShowArrow(false);
        
        checkFinish();
        }

    public void setShowArrow(boolean value)
        {
        showArrow = value;
        }

    public void setPageIndex(int value)
        {
        pageIndex = value;
        }

    public void saveGame()
        {
        try
            {
            if(saveStore == null)
                saveStore = new SettingsStore("game-save", true);

            // The whole progress is written as one string under the single key "save0", replacing
            // any earlier save.
            String str = encodeState();

            try
                { saveStore.putSetting("save0", str); }

            catch(IOException ex)
                {
                Alerts.showError("IOException: " + ex.getMessage());
                }
            }

        catch(RecordStoreException ex)
            {
            Alerts.showError("RecordStoreException:" + ex.getMessage());

            return;
            }

        saved = true;
        }

    public void clearSave()
        {
        try
            {
            if(saveStore == null)
                saveStore = new SettingsStore("game-save", false);

            // Deletes the save, then closes the store and drops the static reference, so the next
            // save or check opens the store again.
            saveStore.removeSetting("save0");
            saveStore.close();

            saveStore = null;
            }

        catch(RecordStoreException ex)
            {
            Alerts.showError("RecordStoreException:" + ex.getMessage());
            }

        catch(IOException ex)
            {
            Alerts.showError("IOException:" + ex.getMessage());
            }
        }

    public void loadGame()
        {
        try
            {
            if(saveStore == null) saveStore = new SettingsStore("game-save", true);

            try
                {
                String str = saveStore.getSetting("save0");

                // decodeState ends with setStage, so loading a game also rebuilds the view and
                // saves the state again.
                if(str != null && str != "")
                    decodeState(str);
                }

            catch(IOException ex)
                {
                Alerts.showError("IOException: " + ex.getMessage());
                }
            }

        catch(RecordStoreException ex)
            {
            Alerts.showError("RecordStoreException:" + ex.getMessage());
            }

        catch(NullPointerException ex)
            {
            Alerts.showError("loadGame(): NullPointerException :" + ex.getMessage());
            }
        }

    /**
     * Returns false when the store cannot be opened, when reading "save0" throws, or when no value
     * comes back.
     */
    public static boolean hasSavedGame()
        {
        try
            {
            if(saveStore == null)
                saveStore = new SettingsStore("game-save", false);
            }

        catch(RecordStoreException ex)
            {
            return false;
            }

        String s = null;

        try
            {
            // Если без ошибки - значит запись существует
            s = saveStore.getSetting("save0");
            }

        catch(Exception ex)
            {
            return false;
            }

        if(s == "" || s == null)
            return false;

        return true;
        }

    public int getContentHeight()
        {
        // Height of the view's header offset plus its header spacing.
        return getPageHeight() + pageView.getHeaderSpacing();
        }

    /**
     * Resets all progress flags. Each page's item row is sized by rowOptions, the same lengths
     * encodeState and decodeState walk.
     */
    public void initView(int w, int h)
        {
        viewWidth = w;
        viewHeight = h;
        
        for(int pageIdx = 0; pageIdx < pageCount; pageIdx++)
            {
            pageDone[pageIdx] = false;
            
            itemDone[pageIdx] = new boolean[rowOptions[pageIdx].length];
            
            for(int itemIdx = 0; itemIdx < rowOptions[pageIdx].length; itemIdx++)
                {
                itemDone[pageIdx][itemIdx] = false;
                }
            }
        
        // The wrapping font comes from the GraphicTools singleton, so its font must be set before
        // initView runs.
        gameFont = tools.getFont();

        if(gameFont == null)
            Alerts.showError("GamePlay.init(): gameFont == null");

        pageView = new ScrollMenu(gameFont, w, h);

        pageView.setNormalPath("img00.png");
        pageView.setHeaderImage(GraphicTools.loadImage("/hline.png"));
        pageView.setCursorImage(GraphicTools.loadImage("/arrow_page.png"));
        pageView.layout();

        // The opening screen (stage 6) is set up directly, not through setStage, so nothing is
        // saved until the first selection.
        pageView.setSubItems(Dialogs.dialogText2);
        pageView.openSubMenu(Dialogs.dialogText3);
        
        stage = 6;
        
        pageView.setItems(Dialogs.dialogText1);
        }

    /**
     * Stage flow on a confirmed choice: 6 → 7 → 8 → 9 → 1; stages 1 and 0 pick a row and go to 2;
     * stage 2 picks an option and goes to 5 when every option is done, otherwise to 3. From stage
     * 3, choice 0 goes to 0 and any other choice goes to checkFinish (which gives 11). Stage 5
     * with choice 0 goes to 4, and stages 4 and 11 with choice 0 end the game.
     */
    public void handleKey(int key)
        throws GameException
        {
        // Ожидаем пока происходит отрисовка
        while(painting)
            {

            }

        // Обработка нажатий
        // Устанавливаем признак обработки
        inputBusy = true;

        if(pageView != null)
            {
              // Вызов события обработчика сцены


         int choice = pageView.handleKey(key);

            // A negative result from the menu means no item was confirmed, so the stage stays as
            // it is.
            if(choice >= 0)
                {
                switch(stage)
                    {
                    case 6:
                        setStage(7);
                    break;
                    case 7:
                        setStage(8);
                    break;
                    case 8:
                        setStage(9);
                    break;
                    case 9:
                        setStage(1);
                    break;
                    case 1:
                    case 0:
                        selectedRow = choice;
                        
                        setStage(2);
                    break;
                    case 2:
                        selectedCol = choice;
                        
                        // The row counts as visited, and the chosen option counts as done.
                        pageDone[selectedRow] = true;
                        itemDone[selectedRow][selectedCol] = true;
                        
                        boolean finish = true;
                        
                        // Finds the first item not yet done. Setting pageIdx to the array length
                        // also ends the outer loop once the inner break runs.
                        for(int pageIdx = 0; pageIdx < pageDone.length; pageIdx++)
                            {
                            for(int itemIdx = 0; itemIdx < itemDone[pageIdx].length; itemIdx++)
                                {
                                if(!itemDone[pageIdx][itemIdx])
                                    {
                                    // Обрыв цикла
                                    pageIdx = pageDone.length;
                                    finish = false;
                                    break;
                                    }
                                }
                            }
                        
                        if(finish)
                            {
                            setStage(5);
                            }
                        
                        else
                            setStage(3);
                    break;
                    case 3:
                        // Choice 0 goes back to row selection (stage 0); any other choice leaves
                        // through checkFinish, which shows stage 11 from here.
                        if(choice == 0)
                            setStage(0);
                        
                        else
                            checkFinish();
                    break;
                    case 5:
                        if(choice == 0)
                            setStage(4);
                    break;
                    case 4:
                        if(choice == 0)
                            {
                            // The save is deleted before the end of the game is flagged, so
                            // hasSavedGame reports false afterwards.
                            clearSave();

                            finished = true;
                            }
                    break;
                    case 11:
                        if(choice == 0)
                            {
                            finished = true;
                            }
                    break;
                    }
                }
            }

        // Снимаем признак
        inputBusy = false;
        }

    private void setStage(int stageIdx)
        {
        // The view is rebuilt before saving, so encodeState sees the new stage.
        saved = false;
        
        stage = stageIdx;
        
        updateStageView();
        
        // Only stages up to 9 are saved, which keeps the stage to the single character that
        // decodeState reads; stage 11 is never stored.
        if(stage <= 9)
            saveGame();
        
        saved = false;
        }

    /**
     * In the intro stages 6–9 the game ends at once; in any other stage the closing screen, stage
     * 11, is shown.
     */
    public void checkFinish()
        throws GameException
        {
        if(stage == 6 || stage == 7 || stage == 8 || stage == 9)
            {
            finished = true;
            }

        else
            setStage(11);
        }

    public int getPageHeight()
        {
        return pageView.getHeaderOffset();
        }

    /**
     * Format: stage digit, then for each row a visited flag followed by one flag per option, then
     * selectedRow and selectedCol. For example, two rows of two options each, stage 3, row 0
     * visited with option 1 done, row 0 and column 1 selected give "31010001".
     */
    public String encodeState()
        {
        String txt = "" + stage;

        for(int pageIdx = 0; pageIdx < pageCount; pageIdx++)
            {
            int done = 0;

            if(pageDone[pageIdx])
                done = 1;

            txt += done;

            for(int menuIdx = 0; menuIdx < itemDone[pageIdx].length; menuIdx++)
                {
                done = 0;

                if(itemDone[pageIdx][menuIdx])
                    done = 1;

                txt += done;
                }
            }

        txt += selectedRow;

        txt += selectedCol;

        return txt;
        }

    public void setDefaultImages()
        {
        pageView.setNormalPath("img01.png");
        pageView.setAlertPath("img02.png");
        }

    /**
     * Clears every image path and the sub-items first, so each stage sets only what it needs and
     * nothing is left over from the previous stage.
     */
    public void updateStageView()
        {
        // Сбрасываем картинки и тексты перед сменой сцены
        pageView.setNormalPath(null);
        pageView.setAlertPath(null);
        pageView.setPagePath(null);
        pageView.setPrevPath(null);
        pageView.setNextPath(null);

        pageView.setSubItems(null);

        System.gc();

        int textIndex;

        switch(stage)
            {
            case 0:
                pageView.setNormalPath("img19.png");

                int count = Dialogs.dialogTable.length;
                
                // next(16) yields 0..65535, so the index falls in 0..count-1. For example, count 5
                // gives 65535*5/65536 = 4. The product stays within int for count below 32768.
                textIndex = tools.next(16) * count / 65536;
                
                if(textIndex >= count || textIndex < 0)
                    Alerts.showError("Warning: rnd_val=" + textIndex);
                
                // Stage 0 shows one text picked at random from dialogTable before the row list.
                pageView.setItems(Dialogs.dialogTable[textIndex]);
                
                pageView.openSubMenu(Dialogs.dialogGroup1);
                pageView.setSubItems(Dialogs.dialogText10);
                pageView.setPagePath("img04.png");
                pageView.setPrevPath("tanya0.png");
                pageView.setNextPath("tanya1.png");
            break;
            case 1:
                setDefaultImages();
                
                pageView.setSubItems(Dialogs.dialogText10);
                pageView.setPagePath("img04.png");
                pageView.setPrevPath("tanya0.png");
                pageView.setNextPath("tanya1.png");
                pageView.openSubMenu(Dialogs.dialogGroup1);

                pageView.setItems(Dialogs.dialogText9);
            break;
            case 2:
                pageView.setNormalPath("img04.png");
                pageView.setPagePath("img05.png");
                pageView.setPrevPath("tanya0.png");
                pageView.setNextPath("tanya1.png");

                pageView.setHintEnabled(true);

                pageView.setItems(rowTexts[selectedRow]);
                
                // For a row that was already visited, the menu enters its submenu, and the method
                // returns before the closeSubMenu call at the end.
                if(pageDone[selectedRow])
                    pageView.enterSubMenu();
                    
                pageView.setSubItems(Dialogs.dialogGroup2[selectedRow]);
                pageView.openSubMenu(rowOptions[selectedRow]);
                
                if(pageDone[selectedRow])
                    return;

            break;
            case 3:
            case 5:
                // In stages 3 and 5 the image depends on both the row and the option; combinations
                // with no image of their own use setDefaultImages, and some have no branch at all.
                switch(selectedRow)
                    {
                    case 0:
                        switch(selectedCol)
                            {
                            case 0:
                                pageView.setNormalPath("img06.png");
                            break;
                            case 1:
                                pageView.setNormalPath("img07.png");
                            break;
                            case 2:
                                pageView.setNormalPath("img08.png");
                            break;
                            case 3:
                                setDefaultImages();
                            break;
                            }
                    break;
                    case 1:
                        switch(selectedCol)
                            {
                            case 0:
                                pageView.setNormalPath("img09.png");
                            break;
                            case 1:
                                pageView.setNormalPath("img10.png");
                            break;
                            case 2:
                                pageView.setNormalPath("img11.png");
                            break;
                            }
                    break;
                    case 2:
                        switch(selectedCol)
                            {
                            case 0:
                                pageView.setNormalPath("img12.png");
                            break;
                            case 1:
                                pageView.setNormalPath("img13.png");
                            break;
                            default:
                                setDefaultImages();
                            break;
                            }
                    break;
                    case 3:
                        switch(selectedCol)
                            {
                            case 0:
                                pageView.setNormalPath("img14.png");
                            break;
                            case 1:
                                pageView.setNormalPath("img15.png");
                            break;
                            default:
                                setDefaultImages();
                            break;
                            }
                    break;
                    case 4:
                        switch(selectedCol)
                            {
                            case 0:
                                pageView.setNormalPath("img16.png");
                            break;
                            case 1:
                                pageView.setNormalPath("img17.png");
                            break;
                            default:
                                setDefaultImages();
                            break;
                            }
                    break;
                    case 5:
                        switch(selectedCol)
                            {
                            case 0:
                                pageView.setNormalPath("img18.png");
                            break;
                            default:
                                setDefaultImages();
                            break;
                            }
                    break;
                    }
                
                pageView.setHintEnabled(false);

                pageView.setSubItems(Dialogs.dialogText32);
                pageView.setItems(pageTexts[selectedRow][selectedCol]);
            break;
            case 4:
                setDefaultImages();

                pageView.setItems(Dialogs.dialogText34);
                pageView.openSubMenu(endTexts);
            break;
            case 7:
                pageView.setNormalPath("img01.png");
                                
                pageView.setItems(Dialogs.dialogText4);
                pageView.setSubItems(Dialogs.dialogText5);
                pageView.openSubMenu(Dialogs.dialogText6);
            break;
            case 8:
                pageView.setNormalPath("img02.png");

                pageView.openSubMenu(infoTexts);
                pageView.setItems(Dialogs.dialogText7);
            break;
            case 9:
                pageView.setNormalPath("img03.png");

                pageView.openSubMenu(infoTexts);
                pageView.setItems(Dialogs.dialogText8);
            break;
            case 11:
                pageView.setNormalPath("img03.png");

                pageView.setItems(Dialogs.dialogText33);
                pageView.openSubMenu(endTexts);
            break;
            }
        
        // Stages 3 and 5 get their submenu here, after the image switch, and closeSubMenu below
        // then runs for them as for every stage except a revisited stage 2.
        if(stage == 5)
            pageView.openSubMenu(infoTexts);
        
        if(stage == 3)
            pageView.openSubMenu(introTexts);
        
        pageView.closeSubMenu();

        System.gc();
        }

    /**
     * Reads the string in the layout encodeState writes, one character per value. The row and
     * option counts must match the save, or the reads run past the end and the error is shown as
     * an alert.
     */
    public void decodeState(String text)
        {
        try
            {
            int pos = 0;
            
            int savedStage = Integer.parseInt("" + text.charAt(pos));

            for(int pageIdx = 0; pageIdx < pageCount; pageIdx++)
                {
                pos++;

                // Any character other than '0' counts as done.
                if(text.charAt(pos) == '0')
                    pageDone[pageIdx] = false;

                else
                    pageDone[pageIdx] = true;
                
                for(int menuIdx = 0; menuIdx < itemDone[pageIdx].length; menuIdx++)
                    {
                    pos++;

                    if(text.charAt(pos) == '0')
                        itemDone[pageIdx][menuIdx] = false;

                    else
                        itemDone[pageIdx][menuIdx] = true;
                    }
                }

            pos++;
            
            selectedRow = Integer.parseInt("" + text.charAt(pos));
                    
            pos++;
            
            selectedCol = Integer.parseInt("" + text.charAt(pos));

            // The stage is applied last, so updateStageView uses the restored row and option;
            // stages up to 9 are saved again.
            setStage(savedStage);
            }

        // В случае выхода за границы строки
        catch(IndexOutOfBoundsException ex)
            {
            Alerts.showError("GamePlay.load(): IndexOutOfBoundsException: " + ex.getMessage());
            }
        }

    public void hideNotify()
        {
        // При скрытии сцены ставим игру на паузу
        listener.pauseGame();
        }

    public void showNotify()
        {
        listener.restoreMusic();
        }
    }
