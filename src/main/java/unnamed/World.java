package unnamed;

import java.util.Date;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One game: the level's board, the hunter, the chasers and the items, with the score and the
 * hunter's lives, ammo and charges.
 */
public class World
{
    /** A step along each of the eight facings, by facing >> 2: 0 up, 2 right, 4 down, 6 left. */
    public static final int[][] directions = { { 0, -1 }, { 1, -1 }, { 1, 0 }, { 1, 1 }, { 0, 1 }, { -1, 1 }, { -1, 0 }, { -1, -1 } };
    private static final Random random = new Random();

    public HunterPlayer hero;
    public Vector chasers = new Vector();
    public int currentLevel;
    public int score;
    public int livesLeft;
    public int ammo;
    public int charges;
    /** Raised by the hero when he starts walking; the chasers come out then. */
    public boolean spawnPending;
    /** Whether there is a game to continue. */
    public boolean canContinue;
    public Audio audio = new Audio();

    private GameManager engine;
    private GameCanvas canvas;
    private Board board;
    private int cameraX, cameraY;
    /** Level, score, lives, ammo and charges as saveProgress kept them. */
    private int[] progress;

    /** The in-game sounds and whether they play. */
    public static class Audio
    {
        public boolean enabled;
        public SoundPlayer player;
    }

    public World(GameManager engine, GameCanvas canvas)
    {
        this.engine = engine;
        this.canvas = canvas;
        board = new Board(this);
        // Images must be loaded before the hero is built and before any chaser is created.
        ObjectFactory.loadImages();
        HunterPlayer.loadImages();
        Chaser.loadImages();
        hero = new HunterPlayer(this, canvas, board);
    }

    /** 0 to n - 1. */
    public static int nextInt(int n)
    {
        return random.nextInt(n);
    }

    /** A new game at level 1, coming in at the top. */
    public void reset()
    {
        currentLevel = 1;
        score = 0;
        livesLeft = 3;
        ammo = 3;
        charges = 5;
        audio.player = engine.musicPlayer;
        audio.enabled = engine.withSound && engine.musicEnabled;
        if (audio.enabled)
        {
            audio.player.loadAll();
        }
        board.setEntrySide(0);
        startLevel();
    }

    private void startLevel()
    {
        chasers.removeAllElements();
        spawnPending = false;
        board.start(currentLevel);
        respawn();
    }

    public void update(long delta)
    {
        // Soft key 1 or 2 opens menu 0 and skips the rest of this update.
        if (canvas.wasPressed(1) || canvas.wasPressed(2))
        {
            engine.openMenu(0);
            return;
        }
        if (spawnPending)
        {
            spawnPending = false;
            // Chasers are made only into an empty list; startLevel empties it, so each level
            // spawns them once.
            if (chasers.isEmpty())
            {
                for (int i = 0; i < board.pieces.size(); i++)
                {
                    FrameSprite piece = (FrameSprite) board.pieces.elementAt(i);
                    for (int k = 0; k < piece.amount; k++)
                    {
                        Chaser chaser = new Chaser(this, board, piece);
                        // restart puts the chaser inactive at its house, waiting.
                        chaser.restart();
                        chasers.addElement(chaser);
                    }
                }
            }
        }
        hero.update(delta);
        for (int i = 0; i < chasers.size(); i++)
        {
            ((Sprite) chasers.elementAt(i)).update(delta);
        }
        for (int i = 0; i < board.items.size(); i++)
        {
            ((Sprite) board.items.elementAt(i)).update(delta);
        }
        // The camera keeps the hero in the middle, but not past the field's edges.
        cameraX = Math.max(176 - board.getWidth() * 16, Math.min(0, 88 - (hero.getPosX() >> 8)));
        cameraY = Math.max(208 - board.getHeight() * 16, Math.min(0, 104 - (hero.getPosY() >> 8)));
    }

    public void paint(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        // There are 14 rows and 12 columns: one more than fills the screen, to cover a partly
        // shown tile. Cells off the board give null and are skipped.
        for (int row = -cameraY / 16; row <= -cameraY / 16 + 13; row++)
        {
            for (int col = -cameraX / 16; col <= -cameraX / 16 + 11; col++)
            {
                Tile tile = board.getTileAt(col, row);
                if (tile != null)
                {
                    tile.draw(g, col * 16 + cameraX, row * 16 + cameraY, board.getCell(col, row));
                }
            }
        }

        Vector sprites = new Vector();
        // The list is rebuilt every frame. Among equal depths, pieces come first, then items, then
        // chasers, then the hero, so the hero is drawn on top.
        Vector[] groups = { board.pieces, board.items, chasers };
        for (int j = 0; j < groups.length; j++)
        {
            for (int i = 0; i < groups[j].size(); i++)
            {
                insertByDepth(sprites, (Sprite) groups[j].elementAt(i));
            }
        }
        insertByDepth(sprites, hero);
        for (int i = 0; i < sprites.size(); i++)
        {
            Sprite sprite = (Sprite) sprites.elementAt(i);
            if (sprite.visible)
            {
                sprite.draw(g, cameraX, cameraY);
            }
        }

        g.setFont(GameConfig.smallFont);
        g.setColor(0xFFFFFF);
        g.drawString(Strings.strings[19] + " " + currentLevel + "  " + Strings.strings[21] + " " + score,
                2, 0, Graphics.TOP | Graphics.LEFT);
        g.drawString(Strings.strings[22] + " " + livesLeft + "  " + Strings.strings[41] + " " + charges + "/" + ammo,
                2, GameConfig.smallFont.getHeight(), Graphics.TOP | Graphics.LEFT);
    }

    /** Inserts the sprite after those of the same or a lower depth. */
    private static void insertByDepth(Vector sorted, Sprite sprite)
    {
        int at = sorted.size();
        // The scan starts from the end and passes only higher depths, so equal depths keep their
        // insertion order.
        while (at > 0 && ((Sprite) sorted.elementAt(at - 1)).depth > sprite.depth)
        {
            at--;
        }
        sorted.insertElementAt(sprite, at);
    }

    /** Distance from a to b in 8.8 units. */
    public int distanceBetween(Sprite a, Sprite b)
    {
        return Trig.sectorAndDistance(b.getPosX() - a.getPosX(), b.getPosY() - a.getPosY()).distance;
    }

    public void playerCaught()
    {
        hero.explode();
    }

    /** The hero back in the opening of the level's closed side, facing in; chasers go home. */
    public void respawn()
    {
        int side = board.getEntrySide();
        int col = board.getWidth() / 2;
        int row = board.getHeight() / 2;
        // The side is an angle: 0 top, 8 right, 16 bottom, anything else left. side + 16 points
        // away from that side, into the field.
        switch (side)
        {
            case 0: row = 1; break;
            case 8: col = board.getWidth() - 2; break;
            case 16: row = board.getHeight() - 2; break;
            default: col = 1; break;
        }
        hero.spawn(col * 16 + 8, row * 16 + 8, side + 16);
        for (int i = 0; i < chasers.size(); i++)
        {
            Chaser chaser = (Chaser) chasers.elementAt(i);
            // Dead chasers stay in their pit.
            if (chaser.getState() != 2)
            {
                chaser.restart();
            }
        }
    }

    public void endLevel()
    {
        for (int i = 0; i < chasers.size(); i++)
        {
            Chaser chaser = (Chaser) chasers.elementAt(i);
            if (chaser.getState() != 2)
            {
                chaser.startEnding();
            }
        }
    }

    /**
     * The hero stepped on the exit of side direction: the next level, entered from the opposite
     * side.
     */
    public void applyTileEffect(int direction)
    {
        currentLevel++;
        // Adding 16 gives the opposite side, so an exit at 8 (right) makes the next level's entry
        // 24 (left).
        board.setEntrySide(Trig.normalizeAngle(direction + 16));
        startLevel();
    }

    /** The score goes into the table of ten where it belongs. */
    public void gameOver()
    {
        int place = 0;
        // A score equal to one already listed goes below it; place 10 means the score is not
        // listed.
        while (place < 10 && engine.highScores[place] >= score)
        {
            place++;
        }
        if (place < 10)
        {
            // Entries move down one place and the old tenth is dropped.
            for (int i = 9; i > place; i--)
            {
                engine.highScores[i] = engine.highScores[i - 1];
                engine.highScoreDates[i] = engine.highScoreDates[i - 1];
            }
            engine.highScores[place] = score;
            String date = new Date().toString();
            // Date.toString ends with the year and has the month abbreviation at 4 to 7 and the
            // day at 8 to 10, so this gives year-month-day.
            engine.highScoreDates[place] = date.substring(date.length() - 4) + "-" + date.substring(4, 7) + "-" + date.substring(8, 10);
        }
        engine.saveGame();
        engine.openMenu(place < 10 ? 14 : 7);
    }

    /** Keeps the game for a later continue and releases the in-game sounds. */
    public void saveProgress()
    {
        progress = new int[] { currentLevel, score, livesLeft, ammo, charges };
        // A game with no lives left cannot be continued.
        canContinue = livesLeft > 0;
        engine.musicPlayer.releaseAll();
    }

    /** Puts back the kept game, when there is one, and starts its level. */
    public void restoreProgress()
    {
        if (canContinue)
        {
            currentLevel = progress[0];
            score = progress[1];
            livesLeft = progress[2];
            ammo = progress[3];
            charges = progress[4];
            // startLevel empties the chasers; they come back once the hero starts walking.
            startLevel();
        }
    }
}
