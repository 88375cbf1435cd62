/*
 * Drives the player-controlled hunter sprite as a five-state machine: 0 standing, 1 moving, 2
 * blowing apart, 3 and 4 counting down before a life is taken. Each update first runs the muzzle
 * timer, then the current state's input or timer logic, then firing, reloading and give-up keys
 * outside states 2 to 4, and finally moves the sprite with map clamping and tile collision.
 * Ammunition, charges, lives, chasers and audio all live on the shared World object, which this
 * class reads and changes directly. The static loadImages must run before any instance is built,
 * because the constructor's spawn call reads walkFrames.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HunterPlayer
extends AnimatedSprite {
    /**
     * Milliseconds spent in state 4; once it reaches 3000, a life is taken.
     */
    private int giveUpTimer;
    private GameCanvas input;
    private static Image shotImage;
    private static Image[][] walkFrames;
    private static Image[] effectImages;
    private static Image[] hurtImages;
    private static Image[] deadImages;
    /**
     * The first value in each row is a frame index into the image array passed with it to
     * setFrames, so it must stay below that array's length (2 for most, 1 for deadImages).
     */
    private static final int[][] idleSequence;
    private static final int[][] moveSequence;
    private static final int[][] explodeSequence;
    private static final int[][] hurtSequence;
    private static final int[][] dyingSequence;
    /**
     * One of 0 to 4, changed only through setState so the frames and timers of the new state are
     * set up too.
     */
    private int state;
    /**
     * walkFrames has 8 rows indexed by facing >> 2, so facing must stay within 0..31, and turning
     * moves it 4 steps, one row, at a time.
     */
    private int facing;
    /**
     * Velocities are in the same 8.8 units as the position and are added once per update, not
     * scaled by elapsed time.
     */
    public int velocityX;
    public int velocityY;
    private int deathTimer;
    private Board map;
    private World game;
    /**
     * Shared by every instance: four debris pieces, each holding a countdown in ms, an
     * effectImages index from 2 to 8, and a centre x and y in pixels.
     */
    private static int[][] pieces;
    private int explodeTimer;
    /**
     * While true, a new shot is refused, so firing is limited to once per 150 ms flash.
     */
    private boolean muzzleActive;
    private int muzzleTimer;

    static {
        idleSequence = new int[][]{{0, 3000}, {1, 3000}};
        moveSequence = new int[][]{{1, 200}, {0, 200}};
        explodeSequence = new int[][]{{0, 500}, {1, 500}};
        hurtSequence = new int[][]{{0, 250}, {1, 250}};
        dyingSequence = new int[][]{{0, 5000}};
    }

    public HunterPlayer(World game, GameCanvas input, Board map) {
        this.input = input;
        this.map = map;
        this.game = game;
        // Places the sprite at the origin facing 0 and sets the idle frames; the game is expected
        // to call spawn again with a real start.
        this.spawn(0, 0, 0);
    }

    /**
     * Loads every image into the static arrays. If any load throws, the error is only logged and
     * later arrays stay null, while pieces is still allocated after the try block.
     */
    public static void loadImages() {
        try {
            walkFrames = new Image[8][2];
            byte[] pal = PngUtil.loadPalette("/hunter/hunter.bin", 4);
            SpriteData dataF0 = PngUtil.loadSpriteSheet("/hunter/hunter.bin", 0);
            // Each sheet holds one animation frame. The last argument turns it to face each
            // direction, filling rows 0, 2, 4 and 6 from sheets 0 and 1 and the odd rows from
            // sheets 2 and 3.
            HunterPlayer.walkFrames[0][0] = PngUtil.createPngImage(pal, dataF0.pixels, dataF0.paletteIndex, PngUtil.TURN_CCW);
            HunterPlayer.walkFrames[2][0] = PngUtil.createPngImage(pal, dataF0.pixels, dataF0.paletteIndex, 0);
            HunterPlayer.walkFrames[4][0] = PngUtil.createPngImage(pal, dataF0.pixels, dataF0.paletteIndex, PngUtil.TURN_CW);
            HunterPlayer.walkFrames[6][0] = PngUtil.createPngImage(pal, dataF0.pixels, dataF0.paletteIndex, PngUtil.TURN_HALF);
            SpriteData dataF1 = PngUtil.loadSpriteSheet("/hunter/hunter.bin", 1);
            HunterPlayer.walkFrames[0][1] = PngUtil.createPngImage(pal, dataF1.pixels, dataF1.paletteIndex, PngUtil.TURN_CCW);
            HunterPlayer.walkFrames[2][1] = PngUtil.createPngImage(pal, dataF1.pixels, dataF1.paletteIndex, 0);
            HunterPlayer.walkFrames[4][1] = PngUtil.createPngImage(pal, dataF1.pixels, dataF1.paletteIndex, PngUtil.TURN_CW);
            HunterPlayer.walkFrames[6][1] = PngUtil.createPngImage(pal, dataF1.pixels, dataF1.paletteIndex, PngUtil.TURN_HALF);
            SpriteData dataF2 = PngUtil.loadSpriteSheet("/hunter/hunter.bin", 2);
            HunterPlayer.walkFrames[1][0] = PngUtil.createPngImage(pal, dataF2.pixels, dataF2.paletteIndex, PngUtil.TURN_CCW);
            HunterPlayer.walkFrames[3][0] = PngUtil.createPngImage(pal, dataF2.pixels, dataF2.paletteIndex, 0);
            HunterPlayer.walkFrames[5][0] = PngUtil.createPngImage(pal, dataF2.pixels, dataF2.paletteIndex, PngUtil.TURN_CW);
            HunterPlayer.walkFrames[7][0] = PngUtil.createPngImage(pal, dataF2.pixels, dataF2.paletteIndex, PngUtil.TURN_HALF);
            SpriteData dataF3 = PngUtil.loadSpriteSheet("/hunter/hunter.bin", 3);
            HunterPlayer.walkFrames[1][1] = PngUtil.createPngImage(pal, dataF3.pixels, dataF3.paletteIndex, PngUtil.TURN_CCW);
            HunterPlayer.walkFrames[3][1] = PngUtil.createPngImage(pal, dataF3.pixels, dataF3.paletteIndex, 0);
            HunterPlayer.walkFrames[5][1] = PngUtil.createPngImage(pal, dataF3.pixels, dataF3.paletteIndex, PngUtil.TURN_CW);
            HunterPlayer.walkFrames[7][1] = PngUtil.createPngImage(pal, dataF3.pixels, dataF3.paletteIndex, PngUtil.TURN_HALF);
            // Slots 0 and 1 hold the smoke frames shown by explodeSequence, and slots 2 to 8 hold
            // piece0 to piece6, from which resetPiece picks debris.
            HunterPlayer.effectImages = new Image[9];
            effectImages[0] = Image.createImage("/fight/smoke0.png");
            effectImages[1] = Image.createImage("/fight/smoke1.png");
            for (int i = 2; i < effectImages.length; ++i) {
                effectImages[i] = Image.createImage("/fight/piece" + (i - 2) + ".png");
            }
            HunterPlayer.hurtImages = new Image[2];
            hurtImages[0] = Image.createImage("/fuck/fuck0.png");
            hurtImages[1] = Image.createImage("/fuck/fuck1.png");
            HunterPlayer.shotImage = Image.createImage("/hunter/shot.png");
            HunterPlayer.deadImages = new Image[1];
            deadImages[0] = Image.createImage("/hunter/dead.png");
        }
        catch (Exception e) {
            Log.logDebug("Error loading hunter images: " + e);
        }
        HunterPlayer.pieces = new int[4][4];
    }

    public void update(long timeMS) {
        super.update(timeMS);
        // When the 150 ms flash ends with the magazine empty and spare ammo left, one ammo unit is
        // turned into 5 charges automatically, as useItem does.
        if (this.muzzleActive) {
            this.muzzleTimer += timeMS;
            if (this.muzzleTimer >= 150) {
                this.muzzleActive = false;
                if (this.game.charges == 0 && this.game.ammo > 0) {
                    --this.game.ammo;
                    this.game.charges = 5;
                    if (this.game.audio.enabled) {
                        this.game.audio.player.play(5, 1);
                    }
                }
            }
        }
        switch (this.state) {
            case 0: {
                this.velocityX = 0;
                this.velocityY = 0;
                // Standing uses wasPressed, so a fresh press starts movement; state 1 then keeps
                // it going only while the key is held.
                if (this.input.wasPressed(8) || this.input.wasPressed(512)) {
                    this.setState(1);
                    // 512 in 8.8 fixed point is two pixels per update for each unit of the
                    // direction entry picked by facing >> 2.
                    this.velocityX = 512 * World.directions[this.facing >> 2][0];
                    this.velocityY = 512 * World.directions[this.facing >> 2][1];
                    break;
                }
                if (this.input.wasPressed(16) || this.input.wasPressed(32768)) {
                    this.setState(1);
                    // Backward movement uses the same direction row, negated, so facing does not
                    // change.
                    this.velocityX = -512 * World.directions[this.facing >> 2][0];
                    this.velocityY = -512 * World.directions[this.facing >> 2][1];
                    break;
                }
                if (!(this.input.wasPressed(32) || this.input.wasPressed(2048))) {
                    if (!this.input.wasPressed(64) && !this.input.wasPressed(8192)) break;
                    // setState(0) is called again after turning so the idle animation switches to
                    // the frame row of the new facing.
                    this.facing = Trig.normalizeAngle(this.facing + 4);
                    this.setState(0);
                    break;
                }
                this.facing = Trig.normalizeAngle(this.facing - 4);
                this.setState(0);
                break;
            }
            case 1: {
                if (this.input.isHeld(8) || this.input.isHeld(512)) {
                    this.velocityX = 512 * World.directions[this.facing >> 2][0];
                    this.velocityY = 512 * World.directions[this.facing >> 2][1];
                } else if (this.input.isHeld(16) || this.input.isHeld(32768)) {
                    this.velocityX = -512 * World.directions[this.facing >> 2][0];
                    this.velocityY = -512 * World.directions[this.facing >> 2][1];
                } else {
                    this.setState(0);
                    this.velocityX = 0;
                    this.velocityY = 0;
                }
                break;
            }
            case 2: {
                this.velocityX = 0;
                this.velocityY = 0;
                this.explodeTimer += timeMS;
                // After 2000 ms of debris the hunter passes to state 3, whose own 5000 ms wait
                // then takes the life.
                if (this.explodeTimer >= 2000) {
                    if (this.game.audio.enabled) {
                        this.game.audio.player.play(2, 1);
                    }
                    this.setState(3);
                    break;
                }
                // Each piece counts down separately and is re-rolled with a new image and spot
                // when its time runs out, so the debris flickers around the sprite.
                for (int i = 0; i < 4; ++i) {
                    HunterPlayer.pieces[i][0] -= timeMS;
                    if (HunterPlayer.pieces[i][0] <= 0) {
                        this.resetPiece(i);
                    }
                }
                break;
            }
            case 3: {
                this.deathTimer += timeMS;
                if (this.deathTimer < 5000) break;
                // A life is taken only once the 5000 ms have passed; with lives left the World
                // respawns the player, otherwise the game ends.
                --this.game.livesLeft;
                if (this.game.livesLeft > 0) {
                    this.game.respawn();
                    break;
                }
                this.game.gameOver();
                break;
            }
            case 4: {
                this.giveUpTimer += timeMS;
                if (this.giveUpTimer < 3000) break;
                --this.game.livesLeft;
                if (this.game.livesLeft > 0) {
                    this.game.respawn();
                    break;
                }
                this.game.gameOver();
                break;
            }
        }
        // Firing, reloading and giving up are ignored while exploding, dying or giving up.
        if (!(this.state == 2 || this.state == 3 || this.state == 4)) {
            if ((this.input.wasPressed(4) || this.input.wasPressed(4096)) && !this.muzzleActive) {
                // Each shot costs one charge; with none left only sound 0 plays and the muzzle
                // does not open.
                if (this.game.charges > 0) {
                    --this.game.charges;
                    // flashX and flashY are 8.8 offsets of length 16384 (64 pixels) taken from the
                    // facing turned back 16 steps.
                    int flashX = Trig.scaledSine(Trig.normalizeAngle(this.facing - 16), 16384);
                    int flashY = Trig.scaledCosine(Trig.normalizeAngle(this.facing - 16), 16384);
                    for (int i = 0; i < this.game.chasers.size(); ++i) {
                        Chaser chaser = (Chaser)this.game.chasers.elementAt(i);
                        // Only chasers that are still active and lie in exactly the sector the
                        // hunter faces are hit; the distance is measured from a point offset by
                        // 16384 along the facing turned back by 16 steps, not from the hunter's
                        // own position.
                        if (!chaser.isActive() || Trig.sectorAndDistance(chaser.getPosX() - flashX - this.getPosX(), chaser.getPosY() - flashY - this.getPosY()).sector != this.facing) continue;
                        chaser.die();
                    }
                    // The flash runs for 150 ms from here, during which no second shot can start.
                    this.muzzleTimer = 0;
                    this.muzzleActive = true;
                    if (this.game.audio.enabled) {
                        this.game.audio.player.play(6, 1);
                    }
                } else {
                    if (this.game.audio.enabled) {
                        this.game.audio.player.play(0, 1);
                    }
                }
            }
            // Manual reload works only on an empty magazine, so charges goes from 0 to exactly 5
            // and a partly full magazine is never topped up.
            if (this.input.wasPressed(256) && this.game.ammo > 0) {
                if (this.game.charges == 0) {
                    --this.game.ammo;
                    this.game.charges += 5;
                    if (this.game.audio.enabled) {
                        this.game.audio.player.play(5, 1);
                    }
                }
            }
            // Key 1024 enters state 4 and ends the level at once; giveUpTimer is cleared first so
            // the full 3000 ms apply.
            if (this.input.wasPressed(1024)) {
                this.giveUpTimer = 0;
                this.setState(4);
                this.game.endLevel();
                if (this.game.audio.enabled) {
                    this.game.audio.player.play(2, 1);
                }
            }
        }
        // Movement runs in any state with nonzero velocity, but states 0, 2 and 4 zero velocity,
        // and state 3 is only reached after state 2 cleared it.
        if (this.velocityX != 0 || this.velocityY != 0) {
            // positions are 8.8 fixed point, map cells are 16 pixels wide
            int newX = this.getPosX() + this.velocityX;
            int newY = this.getPosY() + this.velocityY;
            // The sprite is clamped so its box stays inside the map; for example, width 16 on a
            // 20-cell map (320 px) caps the centre at 320 - 8 - 1 = 311 px.
            if ((newX >> 8) - this.getWidth() / 2 < 0) {
                newX = this.getWidth() / 2 << 8;
            }
            if ((newY >> 8) - this.getHeight() / 2 < 0) {
                newY = this.getHeight() / 2 << 8;
            }
            if ((newX >> 8) + this.getWidth() / 2 > this.map.getWidth() * 16 - 1) {
                newX = this.map.getWidth() * 16 - this.getWidth() / 2 - 1 << 8;
            }
            if ((newY >> 8) + this.getHeight() / 2 > this.map.getHeight() * 16 - 1) {
                newY = this.map.getHeight() * 16 - this.getHeight() / 2 - 1 << 8;
            }
            // Only the cell at the centre row is tested on each side. With width 16 and newX at 37
            // px, the right edge 45 lies in cell 2; if that cell is solid, the centre snaps to 2 *
            // 16 - 8 = 24 px, so the edge rests on the cell border.
            if (this.map.getTileAt(((newX >> 8) + this.getWidth() / 2) / 16, (newY >> 8) / 16).getSolid()) {
                newX = (((newX >> 8) + this.getWidth() / 2) / 16) * 16 - this.getWidth() / 2 << 8;
            } else if (this.map.getTileAt(((newX >> 8) - this.getWidth() / 2) / 16, (newY >> 8) / 16).getSolid()) {
                newX = (((newX >> 8) - this.getWidth() / 2) / 16) * 16 + 16 + this.getWidth() / 2 << 8;
            }
            // The vertical test uses the corrected newX, so horizontal and vertical pushes are
            // resolved one after the other, not together.
            if (this.map.getTileAt((newX >> 8) / 16, ((newY >> 8) + this.getHeight() / 2) / 16).getSolid()) {
                newY = (((newY >> 8) + this.getHeight() / 2) / 16) * 16 - this.getHeight() / 2 << 8;
            } else if (this.map.getTileAt((newX >> 8) / 16, ((newY >> 8) - this.getHeight() / 2) / 16).getSolid()) {
                newY = (((newY >> 8) - this.getHeight() / 2) / 16) * 16 + 16 + this.getHeight() / 2 << 8;
            }
            this.setPosition(newX, newY);
            // The tile under the sprite's centre, read only after the move, decides whether a tile
            // effect fires.
            int col = (newX >> 8) / 16;
            int row = (newY >> 8) / 16;
            int tile = this.map.getCell(col, row);
            if (TileCache.getTileKind(tile) == 1) {
                int exitSide = 0;
                // Tiles 14 to 17 each map to their own value for applyTileEffect; any other tile
                // of kind 1 passes 0, the same as tile 14.
                switch (tile) {
                    case 14: {
                        exitSide = 0;
                        break;
                    }
                    case 15: {
                        exitSide = 16;
                        break;
                    }
                    case 16: {
                        exitSide = 24;
                        break;
                    }
                    case 17: {
                        exitSide = 8;
                        break;
                    }
                }
                // This call runs on every update that moves the sprite while it stands on such a
                // tile, not just on entering it.
                this.game.applyTileEffect(exitSide);
            }
        }
    }

    public void draw(Graphics g, int x, int y) {
        super.draw(g, x, y);
        if (this.state == 2) {
            // Debris is drawn over the smoke frame drawn by super.draw, with the same x and y
            // offsets added to its pixel coordinates.
            for (int i = 0; i < 4; ++i) {
                Image imgPiece = HunterPlayer.effectImages[HunterPlayer.pieces[i][1]];
                // Pieces store their centre, so half the image size is
                // subtracted.
                g.drawImage(imgPiece, HunterPlayer.pieces[i][2] + x - imgPiece.getWidth() / 2, HunterPlayer.pieces[i][3] + y - imgPiece.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (this.muzzleActive) {
            // The flash is pushed from the sprite centre by the facing's direction row times half
            // the sprite size, so it appears at the edge the hunter faces.
            int offX = World.directions[this.facing >> 2][0] * this.getWidth() / 2;
            int offY = World.directions[this.facing >> 2][1] * this.getHeight() / 2;
            g.drawImage(HunterPlayer.shotImage, (this.getPosX() >> 8) - (HunterPlayer.shotImage.getWidth() >> 1) + x + offX, (this.getPosY() >> 8) - (HunterPlayer.shotImage.getHeight() >> 1) + y + offY, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * x and y are pixels and are shifted into 8.8 fixed point; facing is normalised before
     * setState(0) reads walkFrames by it.
     */
    public void spawn(int x, int y, int direction) {
        this.setPosition(x << 8, y << 8);
        this.facing = Trig.normalizeAngle(direction);
        this.velocityX = 0;
        this.velocityY = 0;
        this.setState(0);
    }

    private void setState(int newState) {
        // Each case sets the frames and clears the timers of the state it enters before the state
        // field changes.
        switch (newState) {
            case 0: {
                this.velocityX = 0;
                this.velocityY = 0;
                this.setFrames(HunterPlayer.walkFrames[this.facing >> 2], HunterPlayer.idleSequence);
                break;
            }
            case 1: {
                this.setFrames(HunterPlayer.walkFrames[this.facing >> 2], HunterPlayer.moveSequence);
                // Flags the World each time movement starts, including every restart after
                // stopping.
                this.game.spawnPending = true;
                break;
            }
            case 2: {
                this.explodeTimer = 0;
                this.velocityX = 0;
                this.velocityY = 0;
                this.setFrames(HunterPlayer.effectImages, HunterPlayer.explodeSequence);
                // All four pieces are rolled at once here; the rest of the state then re-rolls
                // them one by one as their timers run out.
                for (int i = 0; i < 4; ++i) {
                    this.resetPiece(i);
                }
                break;
            }
            case 3: {
                this.deathTimer = 0;
                this.setFrames(HunterPlayer.hurtImages, HunterPlayer.hurtSequence);
                break;
            }
            case 4: {
                this.velocityX = 0;
                this.velocityY = 0;
                this.setFrames(HunterPlayer.deadImages, HunterPlayer.dyingSequence);
                break;
            }
        }
        this.state = newState;
    }

    public void explode() {
        // Explosion is ignored while already exploding or dying, but it can still interrupt state
        // 4.
        if (!(this.state == 2 || this.state == 3)) {
            this.setState(2);
            if (this.game.audio.enabled) {
                this.game.audio.player.play(1, 1);
            }
        }
    }

    public int getState() {
        return this.state;
    }

    /**
     * Rolls a new countdown, an image index unlike the other three pieces' current ones, and a
     * centre that keeps the image inside the sprite's box.
     */
    private void resetPiece(int i) {
        HunterPlayer.pieces[i][0] = 150 + World.nextInt(350);
        boolean found = false;
        // Seven piece images and only four pieces mean an unused index always exists, so the retry
        // loop ends; on the first roll the other pieces still hold 0, which never matches 2 to 8.
        while (!found) {
            found = true;
            HunterPlayer.pieces[i][1] = 2 + World.nextInt(HunterPlayer.effectImages.length - 2);
            for (int j = 0; j < 4 && found; ++j) {
                if (i == j || HunterPlayer.pieces[i][1] != HunterPlayer.pieces[j][1]) continue;
                found = false;
            }
        }
        // The centre is drawn so the image fits within the sprite; for width 16 and an image 6
        // wide, x is (posX - 8 + 3) plus a value below 10.
        HunterPlayer.pieces[i][2] = (this.getPosX() >> 8) - this.getWidth() / 2 + HunterPlayer.effectImages[HunterPlayer.pieces[i][1]].getWidth() / 2 + World.nextInt(this.getWidth() - HunterPlayer.effectImages[HunterPlayer.pieces[i][1]].getWidth());
        HunterPlayer.pieces[i][3] = (this.getPosY() >> 8) - this.getHeight() / 2 + HunterPlayer.effectImages[HunterPlayer.pieces[i][1]].getHeight() / 2 + World.nextInt(this.getHeight() - HunterPlayer.effectImages[HunterPlayer.pieces[i][1]].getHeight());
    }

    public int getFacing() {
        return this.facing;
    }

    /**
     * Turns one ammo unit into 5 charges only when the magazine is empty, the same rule as the key
     * 256 reload.
     */
    public void useItem() {
        if (this.game.charges == 0 && this.game.ammo > 0) {
            --this.game.ammo;
            this.game.charges = 5;
            if (this.game.audio.enabled) {
                this.game.audio.player.play(5, 1);
            }
        }
    }
}
