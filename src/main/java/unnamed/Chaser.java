/*
 * Animated enemy that waits by its house until the hero comes near, then jumps to a random spot
 * within the house's bounds and runs toward the hero in one of eight directions. Each update it
 * clamps to the map, slides against solid tiles one axis at a time, and calls game.playerCaught on
 * contact. Positions and velocities are 8.8 fixed point, so pixels are shifted left by 8. The
 * images are static and shared, so loadImages must run before any constructor. The constructor's
 * reset calls setState, which indexes frameImages.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class Chaser extends AnimatedSprite
{
    private static Image[][] frameImages;
    private static Image[] endImages;
    private static Image[] pitImages;
    
    /**
     * Each pair goes to setFrames with the image array chosen in setState; the first value never
     * exceeds that array's last index (0 or 1 here).
     */
    private static final int[][] waitAnimation = { { 0, 3000 }, { 1, 3000 } };
    private static final int[][] runAnimation = { { 1, 300 }, { 0, 300 } };
    private static final int[][] endAnimation = { { 0, 5000 } };
    private static final int[][] pitAnimation = { { 0, 5000 } };
    
    private int state;
    /**
     * Set fresh on every update by the state switch; 256 means one whole pixel per update on that
     * axis.
     */
    public int velocityX, velocityY;
    private int facing;

    private Board map;
    private World game;
    private boolean active;
    private FrameSprite house;
    /**
     * Counts delta only in state 2; setState(2) zeroes it so the 2000 limit in update starts
     * fresh.
     */
    private int stateTimer; 

    public Chaser(World game, Board map, FrameSprite house)
    {
        this.house = house;
        this.map = map;
        this.game = game;

        // reset reaches setState(0), which reads frameImages[facing >> 2], so a
        // NullPointerException follows if loadImages has not run yet.
        reset(0, 0, 0);
    }

    public static void loadImages()
    {
        // Indexed by facing (facing >> 2, eight facings) and animation frame; even facings
        // come from sheets 1 and 2, odd ones from 3 and 4.
        frameImages = new Image[8][2];
        endImages = new Image[1];
        pitImages = new Image[1];
        
        // Entry 6 of the same file supplies the palette for all six sheets, entries 0 to 5.
        byte[] sharedPalette = PngUtil.loadPalette("/homo/homo.bin", 6);

        SpriteData data = PngUtil.loadSpriteSheet("/homo/homo.bin", 0);
        pitImages[0] = PngUtil.createPngImage(sharedPalette, data.pixels, data.paletteIndex, 0);
        
        data = PngUtil.loadSpriteSheet("/homo/homo.bin", 1);

        // The last argument turns the sheet to each facing so one sheet yields four images.
        frameImages[0][0] = PngUtil.createPngImage(sharedPalette, data.pixels, data.paletteIndex, PngUtil.TURN_CCW);
        frameImages[2][0] = PngUtil.createPngImage(sharedPalette, data.pixels, data.paletteIndex, 0);
        frameImages[4][0] = PngUtil.createPngImage(sharedPalette, data.pixels, data.paletteIndex, PngUtil.TURN_CW);
        frameImages[6][0] = PngUtil.createPngImage(sharedPalette, data.pixels, data.paletteIndex, PngUtil.TURN_HALF);

        data = PngUtil.loadSpriteSheet("/homo/homo.bin", 2);

        frameImages[0][1] = PngUtil.createPngImage(sharedPalette, data.pixels, data.paletteIndex, PngUtil.TURN_CCW);
        frameImages[2][1] = PngUtil.createPngImage(sharedPalette, data.pixels, data.paletteIndex, 0);
        frameImages[4][1] = PngUtil.createPngImage(sharedPalette, data.pixels, data.paletteIndex, PngUtil.TURN_CW);
        frameImages[6][1] = PngUtil.createPngImage(sharedPalette, data.pixels, data.paletteIndex, PngUtil.TURN_HALF);

        data = PngUtil.loadSpriteSheet("/homo/homo.bin", 3);

        frameImages[1][0] = PngUtil.createPngImage(sharedPalette, data.pixels, data.paletteIndex, PngUtil.TURN_CCW);
        frameImages[3][0] = PngUtil.createPngImage(sharedPalette, data.pixels, data.paletteIndex, 0);
        frameImages[5][0] = PngUtil.createPngImage(sharedPalette, data.pixels, data.paletteIndex, PngUtil.TURN_CW);
        frameImages[7][0] = PngUtil.createPngImage(sharedPalette, data.pixels, data.paletteIndex, PngUtil.TURN_HALF);

        data = PngUtil.loadSpriteSheet("/homo/homo.bin", 4);

        frameImages[1][1] = PngUtil.createPngImage(sharedPalette, data.pixels, data.paletteIndex, PngUtil.TURN_CCW);
        frameImages[3][1] = PngUtil.createPngImage(sharedPalette, data.pixels, data.paletteIndex, 0);
        frameImages[5][1] = PngUtil.createPngImage(sharedPalette, data.pixels, data.paletteIndex, PngUtil.TURN_CW);
        frameImages[7][1] = PngUtil.createPngImage(sharedPalette, data.pixels, data.paletteIndex, PngUtil.TURN_HALF);

        data = PngUtil.loadSpriteSheet("/homo/homo.bin", 5);
        endImages[0] = PngUtil.createPngImage(sharedPalette, data.pixels, data.paletteIndex, 0);
    }   

    public void update(long delta)
    {
        // The inherited update runs before this sprite's state and movement logic.
        super.update(delta);                    

        int newX, newY, tileX, tileY;
        switch (state)
        {
            case 0: // waiting for the hero to come close
                velocityX = 0;
                if(game.distanceBetween(this, game.hero) < 0x4000)
                {
                    activate();
                    // state is assigned directly rather than through setState. The wait animation
                    // therefore stays until state 1 finds a sector different from the current
                    // facing and calls setState(1).
                    state = 1;
                    // Random offset within the size difference between house and this sprite,
                    // centred on zero, in whole pixels before shifting.
                    newX = -1 * ((house.getWidth() - getWidth()) / 2) + World.nextInt(house.getWidth() - getWidth());
                    // For example, a house 48 wide and a sprite 16 wide give -16 +
                    // World.nextInt(32).
                    newY = -1 * ((house.getHeight() - getHeight()) / 2) + World.nextInt(house.getHeight() - getHeight());

                    // The pixel offsets are shifted by 8 to add them to the 8.8 position.
                    setPosition(getPosX() + (newX << 8), getPosY() + (newY << 8));
                }
                break;
            case 1: // chasing the hero
                // The sector is taken from the hero's offset relative to this sprite. It becomes
                // the new facing, and facing >> 2 picks both the image row and the
                // World.directions entry.
                SectorResult sectorResult = Trig.sectorAndDistance(game.hero.getPosX() - getPosX(), game.hero.getPosY() - getPosY());

                if(facing != sectorResult.sector)
                {
                    facing = sectorResult.sector;
                    setState(1);
                }

                // Each direction component is scaled by 256, so one unit moves one pixel per
                // update.
                velocityX = World.directions[facing >> 2][0] * 256;
                velocityY = World.directions[facing >> 2][1] * 256;                    
                break;            
            case 2: // dead
                velocityX = 0;
                velocityY = 0;        
                stateTimer += delta;
                // Velocity is already zero here, so the movement block below is skipped and only
                // visibility changes.
                if(stateTimer >= 2000)
                {
                    visible = false;                                 
                }                                         
                break;
            case 3: // level complete
                velocityY = 0; velocityX = 0;
                break;
        }

        // The clamp, the collision and the catch test all run only while moving, so a waiting,
        // dead or ending chaser can never catch the hero.
        if (velocityX != 0 || velocityY != 0)
        {                    
            newX = getPosX() + velocityX;
            newY = getPosY() + velocityY;  
        
            // Clamp to the map, which is 16 pixels per tile; at the far edges the sprite's far edge
            // stops on the last pixel.
            if((newX >> 8) - (getWidth() / 2) < 0)
                newX = (getWidth() / 2) << 8;
            if((newY >> 8) - (getHeight() / 2) < 0)
                newY = (getHeight() / 2) << 8;                        
            // For example, a map 20 tiles wide is 320 pixels. A sprite 16 wide then has its centre
            // capped at 320 - 8 - 1 = 311 pixels.
            if((newX >> 8) + (getWidth() / 2) > (map.getWidth() * 16) - 1)
                newX = ((map.getWidth() * 16) - (getWidth() / 2) - 1) << 8;
            if((newY >> 8) + (getHeight() / 2) > (map.getHeight() * 16) - 1)
                newY = ((map.getHeight() * 16) - (getHeight() / 2) - 1) << 8;

            // Horizontal collision probes the tile under the right edge, on the row of the centre.
            // If that tile is solid, the centre moves back so the right edge meets the tile's left
            // side. For example, width 16 at pixel 42 probes tile 3 (pixel 50) and moves to 48 - 8
            // = 40.
            tileX = ((newX >> 8) + (getWidth() / 2)) / 16;
            tileY = (newY >> 8) / 16;
            if (map.getTileAt(tileX, tileY).getSolid())
            {                                                                
                newX = (tileX * 16 - getWidth() / 2) << 8;
            }
            else
            {
                // The left edge is checked only when the right edge is clear. A solid tile there
                // puts the left edge on that tile's right side.
                tileX = ((newX >> 8) - (getWidth() / 2)) / 16;
                if (map.getTileAt(tileX, tileY).getSolid())
                {                             
                    newX = ((tileX * 16) + 16 + (getWidth() / 2)) << 8;
                }
            }                    
                    
            // Vertical collision runs after the horizontal fix and probes the column under the
            // corrected centre.
            tileX = (newX >> 8) / 16;
            tileY = ((newY >> 8) + (getHeight() / 2)) / 16;
            if (map.getTileAt(tileX, tileY).getSolid())
            {
                newY = (tileY * 16 - getHeight() / 2) << 8;
            }
            else
            {
                tileY = ((newY >> 8) - (getHeight() / 2)) / 16;                    
                if (map.getTileAt(tileX, tileY).getSolid())
                    newY = ((tileY * 16) + 16 + (getHeight() / 2)) << 8;
            }

            // This takes 8.8 values directly, whereas reset takes whole pixels.
            setPosition(newX, newY);                   

            // the hero can only be caught while not dead and not finishing the level
            if (game.hero.getState() != 2 && game.hero.getState() != 3)
            {
                // First a bounding-box test: the sprites overlap on an axis when the centre gap is
                // under half the summed sizes. For two 16-pixel sprites that is under 16 pixels.
                int w = (game.hero.getWidth() << 8) + (getWidth() << 8);
                int xPos = game.hero.getPosX() - getPosX();
                if (Math.abs(xPos) < w / 2)
                {
                    w = (game.hero.getHeight() << 8) + (getHeight() << 8);
                    int yPos = game.hero.getPosY() - getPosY();
                    if (Math.abs(yPos) < w / 2)
                    {
                        // A fifth of all four sides summed, in 8.8: four sides of 16 give 16384 /
                        // 5 = 3276, just under 13 pixels.
                        w = (getWidth() << 8) + (game.hero.getWidth() << 8) + (getHeight() << 8) + (game.hero.getHeight() << 8);
                        if (game.distanceBetween(this, game.hero) < w / 5)
                        {                            
                            // The chaser is deactivated before the catch is reported.
                            deactivate();
                            game.playerCaught();                                    
                        }
                    }
                }
            }
        }
    }

    /**
     * x and y are in pixels; they are shifted by 8 into 8.8.
     */
    public void reset(int x, int y, int angle)
    {
        setPosition(x << 8, y << 8);

        // Facing sector; facing >> 2 selects one of the eight image rows.
        facing = Trig.normalizeAngle(angle);

        // Clears any leftover motion and marks the chaser active again.
        velocityX = 0; velocityY = 0;
        active = true;
                    
        // Picks the wait animation from the image row of the new facing.
        setState(0);
    }        
                                
    /**
     * Changes the animation and clears velocity for the new state, then records it. State 1 keeps
     * the velocity, because update sets it on every tick.
     */
    private void setState(int newState)
    {
        switch (newState)
        {
            case 0:
                velocityY = 0; velocityX = 0;
                setFrames(frameImages[facing >> 2], waitAnimation);
                break;
            case 1:
                setFrames(frameImages[facing >> 2], runAnimation);
                break;
            case 2:
                // Zeroed here so the 2000 countdown in update's state 2 always starts from the
                // moment of death.
                stateTimer = 0;
                velocityY = 0; velocityX = 0;  
                setDepth(-3);
                setFrames(pitImages, pitAnimation);
                break;
            case 3:
                velocityY = 0; velocityX = 0;
                setFrames(endImages, endAnimation);                
                break;        
        }        
        state = newState;
    }

    public void deactivate()
    {
        active = false;
    }

    public void activate()
    {
        active = true;
    }

    public boolean isActive()
    {
        return active;
    }

    public void die()
    {
        setState(2);
        // A dead chaser takes no more shots.
        deactivate();
        // The score goes up by 100 and game.livesLeft goes down by one.
        game.score += 100;
        game.livesLeft--;                    
    }

    public int getState()
    {
        return state;
    }

    public void restart()
    {
        // reset below calls setState(0) again with the new facing, so the wait animation ends up
        // on the respawn row.
        setState(0);
        // Respawns at the house with a random facing, a multiple of 4 so it maps to one of eight
        // rows.
        reset((house.getPosX() >> 8), (house.getPosY() >> 8), World.nextInt(8) * 4);
        // This comes after reset, which sets active to true, so the respawned chaser starts out
        // inactive until the hero comes near.
        deactivate();
    }

    public void startEnding()
    {
        setState(3);
    }

}
