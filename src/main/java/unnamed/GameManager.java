/*
 * Runs the app as a numbered state machine driven by update and mirrored by paint. The states are
 * 0 logo load, 1 logo for 2000 plus splash load, 2 defaults, saved data, strings, world and menu,
 * 3 splash delay, 4 menu, 5 playing, 6 switch into play, and 7 switch back to the menu.
 * resumeGame, showMenu and openMenu only set the state and flags; the next update does the work.
 * Settings and high scores live in a single record of a RecordStore, which saveGame and loadGame
 * read and write in the same field order.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Date;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameManager
{      
    public boolean withSound;
    public String friendNumber;        
    public static String blank = "";         
    
    private boolean started;                    
    private int stateTimer;                             
    private Image splashImage;                                
    private Image logoImage;
    public World gameWorld;                
    private MenuView menuScreen;        
    public int state;
    private int menuId;                   
    private GameCanvas canvas;
    public boolean musicEnabled, soundEnabled;
    public int[] highScores;
    public String[] highScoreDates;
    private boolean returnToGame;
    public SoundPlayer musicPlayer;
    public SoundPlayer soundPlayer;

    public GameManager(GameCanvas canvas)
    {   
        Crc32.init();                          
        
        started = true;
        this.canvas = canvas;                    
        
        // Starting in state 0 makes the first update load the logo.
        state = 0;    

        withSound = true;                
    }

    public void update(long delta)
    {                        
        switch (state)
        {               
            case 0: // starting
                stateTimer = 0;
                           
                try 
                {                    
                    logoImage = Image.createImage("/logo.png");
                }
                catch (Exception e)
                {
                    // A failed load is logged and the state still advances; paint then skips the
                    // null logo.
                    Log.showError("Error loading logo!");
                }    
                
                state = 1;
                break;
            case 1: // logo
                // stateTimer was zeroed in state 0, so the splash is loaded only on the first tick
                // of state 1.
                if(stateTimer == 0)
                {                    
                    try
                    {                        
                        SpriteData data = PngUtil.loadSpriteSheet("/splash.bin", 0);                       
                        splashImage = PngUtil.createPngImage(PngUtil.loadPalette("/splash.bin", 1), data.pixels, data.paletteIndex, 0);
                    }
                    catch (Exception e)
                    {
                        Log.showError("Error loading splash!");
                    }
                }
                stateTimer += delta;
                if (stateTimer >= 2000)
                {
                    stateTimer = 0;
                    logoImage = null;
                    state = 2;
                }
                break;
            case 2: // splash, loading resources
                stateTimer += delta;

                // The defaults are set before loadGame, so a stored record overrides them and an
                // empty store keeps them.
                musicEnabled = true;
                soundEnabled = true;
                returnToGame = true;

                highScores = new int[10];
                highScoreDates = new String[10];
                
                String dateStr = null;
                Date d = new Date();
                for(int i = 0; i < 10; ++i)
                {
                    // The default scores run from 1100 at index 0 down to 200 at index 9.
                    highScores[i] = (11 - i) * 100;
                    d.setTime(System.currentTimeMillis());
                    dateStr = d.toString();
                    // Date.toString ends with the year and has the month abbreviation at 4..7 and
                    // the day at 8..10. The result reads year-month-day, for example a four-digit
                    // year, a three-letter month and a two-digit day.
                    highScoreDates[i] = dateStr.substring(dateStr.length() - 4, dateStr.length()) + "-" + dateStr.substring(4, 7) + "-" + dateStr.substring(8, 10);
                }

                musicPlayer = new SoundPlayer(GameConfig.musicPaths, GameConfig.musicTypes, GameConfig.musicLoops);
                soundPlayer = new SoundPlayer(GameConfig.soundPaths, GameConfig.soundTypes, GameConfig.soundLoops);
                
                // This must follow the array allocation above, because loadGame writes into
                // highScores and highScoreDates.
                loadGame();   
                
                try {
                    Strings.loadStrings("/lang/ru.lng");
                } catch (Exception e) {
                    Log.showError("Error loading lng : " + e);
                }

                // The world and menu are built after the strings load, so they can use Strings.
                gameWorld = new World(this, canvas);
                menuScreen = new MenuView(this, canvas, gameWorld);
                                
                menuScreen.loadBackground();                
                menuScreen.showScreen(13);

                state = 3;
                break;
            case 3: // splash delay
                stateTimer += delta;
                // stateTimer is not reset on leaving state 2. The 2000 therefore counts from the
                // start of state 2, including the delta added there.
                if(stateTimer >= 2000)
                {                                      
                    splashImage = null;
                    state = 4;                                      
                }                      
                break;
            case 4: // menu
                menuScreen.update(delta);
                break;
            case 5: // playing
                gameWorld.update(delta);
                break;
            case 6: // loading game
                // The menu background is released, and the world is reset every time. Saved
                // progress is restored only when returnToGame is set, which resumeGame does and
                // showMenu clears.
                menuScreen.releaseBackground();                     
                gameWorld.reset();
                if(returnToGame)
                    gameWorld.restoreProgress();
                state = 5;
                break;
            case 7: // loading menu
                // Progress is saved before the menu loads, and menuId comes from the last openMenu
                // call.
                gameWorld.saveProgress();
                menuScreen.loadBackground();
                menuScreen.showScreen(menuId);
                state = 4;                    
                break;
        }
    }

    public void paint(Graphics g)
    {           
        switch (state)            
        {
            case 0:
                g.setColor(0);
                // The screen size is fixed at 176 by 208.
                g.fillRect(0, 0, 176, 208);
                break;
            case 1:
                if(logoImage != null)
                {                                                                
                    g.setColor(0);
                    g.fillRect(0, 0, 176, 208); 
                    // x 88 is half of 176. A logo 100 high goes at y = (208 - 100) >> 1 = 54.
                    g.drawImage(logoImage, 88, (208 - logoImage.getHeight()) >> 1, Graphics.HCENTER | Graphics.TOP);                                             
                    // Clearing it here means the logo is drawn by the first paint only.
                    logoImage = null;
                }                    
                break;
            case 2:
            case 3:
                if (splashImage != null)
                {                                                                
                    g.setColor(0);                
                    g.fillRect(0, 0, 176, 208);                         
                    g.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    // The splash is likewise drawn once and then dropped.
                    splashImage = null;
                }                                                                         
                break;
            case 4:
                menuScreen.paint(g);
                break;
            case 5:
                gameWorld.paint(g);
                break;
        }
    }

    public void quit()
    {
        canvas.exit();
    }

    public void saveGame()
    {
        RecordStore recordStore = null;
        try
        {
            // Passing true creates the store if it does not exist.
            recordStore = RecordStore.openRecordStore("HomoLandStorage", true);

            if (recordStore != null)
            {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);	        
	            
                // The write order must match the read order in loadGame: two booleans, then ten
                // pairs of int and UTF string.
                dos.writeBoolean(musicEnabled);
                dos.writeBoolean(soundEnabled);
	            
                for(int i = 0; i < 10; ++i)
                {
                    dos.writeInt(highScores[i]);
                    dos.writeUTF(highScoreDates[i]);
                }		                        
                
                byte[] bytes = baos.toByteArray();
                
                // The first save adds a record, which is ID 1 in a new store; later saves
                // overwrite record 1.
                if (recordStore.getNumRecords() == 0)
                {
                    recordStore.addRecord(bytes, 0, bytes.length);
                }
                else
                {
                    recordStore.setRecord(1, bytes, 0, bytes.length);
                }
	            
                bytes = null;
                baos.close();
                dos.close();
                // The store is closed and the variable nulled here, so the finally block has
                // nothing left to close.
                recordStore.closeRecordStore();
                dos = null;
                baos = null;
                recordStore = null;
            }            
        }
        catch (Exception e)
        {
            Log.showError("saveGameData() : " + e);
        }
        finally
        {
            closeStore(recordStore);
        }
    }
    
    private void loadGame()
    {
        RecordStore recordStore = null;
    	try
        {
    		recordStore = RecordStore.openRecordStore("HomoLandStorage",true);
    		
    		// An empty store leaves the defaults from state 2 in place.
    		if (recordStore != null && recordStore.getNumRecords() > 0)
            {
                // Only record 1 is read, the one saveGame writes.
                byte[] bytes = recordStore.getRecord(1);                

                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes));	        
	            
                musicEnabled = dis.readBoolean();
                soundEnabled = dis.readBoolean();
    	        
                for (int i = 0; i < 10; ++i)
    	        {
    	        	highScores[i] = dis.readInt();
                    highScoreDates[i] = dis.readUTF();
                }
    	        
    	        dis = null;
    	        bytes = null;
    	        recordStore.closeRecordStore();
    	        // Nulled so the finally block does not close the store a second time.
    	        recordStore = null;
            }
    	}
    	catch(Exception e)
        {
            Log.showError("loadGameData() : " + e);
        }
        finally
        {
            closeStore(recordStore);
        }
    }   

    /**
     * Closes a store still open after an empty store or a failed read or write.
     */
    private static void closeStore(RecordStore recordStore)
    {
        try
        {
            if (recordStore != null)
                recordStore.closeRecordStore();
        }
        catch (Exception e)
        {
        }
    }

    public void resumeGame()
    {        
        returnToGame = true;        
        // State 6 resets the world, and returnToGame makes it restore the saved progress.
        state = 6;
    }
    
    public void showMenu()
    {        
        // It also leads to state 6, but with returnToGame cleared, so play starts from the reset
        // world without restoring progress.
        returnToGame = false;    
        state = 6;
    }

    public void openMenu(int v)
    {           
        // menuId is read by state 7 on the next update, which saves progress and shows that
        // screen.
        state = 7;
        menuId = v;
    }
    
    public void submitNumber(String number)
    {                 
        friendNumber = number;                
        // Puts the canvas back on the display before the menu is told of the result.
        Display.getDisplay(canvas.getMidlet()).setCurrent(canvas);     
        if(menuScreen.inputLocked)
        {            
            // The deferred action depends on menuScreen.inputLocked: 11 when locked, 8 otherwise.
            menuScreen.deferAction(11, -1);
        }
        else
        {            
            menuScreen.deferAction(8, -1);              
        }        
    }
	
    public void cancelInput()
    {       
        Display.getDisplay(canvas.getMidlet()).setCurrent(canvas);
        menuScreen.deferAction(0, 0);
    }

	public void pauseAudio()
    {
        // While playing, this schedules menu screen 0 through state 7, so the next update saves
        // progress.
        if(state == 5)
            openMenu(0);            
        // Each player is stopped only when its setting is on.
        if(musicEnabled) musicPlayer.stopAll();
        if(soundEnabled) soundPlayer.stopAll();        
	}
	    
	public void resumeAudio() 
    {
        // Only the sound player is replayed, and only in menu state 4 with sound on; music is not
        // resumed here.
        if(state == 4 && soundEnabled) soundPlayer.replay();
	}	

    
}
