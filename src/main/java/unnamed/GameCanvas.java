/*
 * Links LCDUI key and visibility callbacks to the game loop. Key callbacks OR action bits into
 * buffers between ticks. update latches those buffers once per tick into justPressed, justReleased
 * and heldKeys before running the GameManager, so wasPressed and isHeld give the same answers for
 * the whole tick. paint draws, then releases the render gate. hideNotify blocks the update gate
 * and pauses audio; showNotify resumes audio, then releases the gate.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import ru.newedge.homoland.MIDlet;

public class GameCanvas extends BaseCanvas
{

    private MIDlet midlet;
    private GameManager game;
    private FrameGate renderGate;
	private FrameGate updateGate;
	/**
	 * The two buffers collect bits from key callbacks until the next update copies them and clears
	 * them.
	 */
	private int pressedBuffer, releasedBuffer,
    heldKeys, justPressed, justReleased;
	private boolean pendingRelease;
	private int lastKey;

    public GameCanvas(MIDlet midlet)
    {         
        this.midlet = midlet;
            
        game = new GameManager(this);                    
        renderGate = GameLoop.getRenderGate();
        updateGate = GameLoop.getUpdateGate();
        
        pendingRelease = false;
    }

    public void keyPressed(int key)
    {        
        pressedBuffer |= GameConfig.keyToAction(key);                   
    }

    public void keyRepeated(int arg0)
    {
                
    }

    public void keyReleased(int key)
    {
        releasedBuffer |= GameConfig.keyToAction(key);
    }

    public void paint(Graphics g)
    {            
        game.paint(g);
        renderGate.release();
    }

    public void update(long delta)
    {                
        justPressed = pressedBuffer;
        justReleased = releasedBuffer;

        // A release wins over a press in the same tick. For example, held 01 with press 10 and
        // release 01 gives 10.
        heldKeys = (heldKeys | justPressed) & ~justReleased;
        pressedBuffer = 0;
        releasedBuffer = 0;
        game.update(delta);        

        if (pendingRelease)
        {            
            keyReleased(lastKey);
            pendingRelease = false;
        }
    }

    public void hideNotify()
    {
    	// Updates are blocked before audio is paused, so no tick runs while hidden.
    	updateGate.block();
        game.pauseAudio();
    }

    public void showNotify()
    {
        game.resumeAudio();
        updateGate.release();
    }

    public boolean wasPressed(int key)
    {           
        return (justPressed & key) != 0;
    }

    public boolean isHeld(int key)
    {
        return (heldKeys & key) != 0;
    }
	
    public void saveGame()
    {                            
        if (game != null)
        {                    
            game.saveGame();
        }
    }
    
    public void exit()
    {
        midlet.destroyApp(false);
    }

    public boolean anyKeyPressed()
    {
        return (justPressed != 0);
    }

    public MIDlet getMidlet()
    {
        return this.midlet;
    }
    
}
