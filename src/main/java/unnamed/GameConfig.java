package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

/**
 * Key table, fonts and sound files.
 */
public class GameConfig
{
    public static final Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font menuFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    /** The menu tune. */
    public static final String[] soundPaths = { "/sound/menu.mid" };
    public static final int[] soundTypes = { 1 };
    /**
     * soundPaths, soundTypes and soundLoops are indexed alike and must keep the same length.
     */
    public static final boolean[] soundLoops = { true };

    /**
     * In-game sounds by the index HunterPlayer plays: 0 empty click, 1 explosion, 2 hurt, 5
     * reload, 6 shot; 3 and 4 are played by nothing and stay disabled.
     */
    public static final String[] musicPaths = { "/sound/click.wav", "/sound/explosion.wav", "/sound/hurt.wav", null, null, "/sound/reload.wav", "/sound/shot.wav" };
    public static final int[] musicTypes = { 0, 0, 0, 0, 0, 0, 0 };
    /**
     * This must match musicPaths in length and order.
     */
    public static final boolean[] musicLoops = { true, true, true, false, false, true, true };

    /**
     * One action bit per key: soft keys 1 and 2, fire 4, up 8, down 16, left 32, right 64, clear
     * 4194304, and digit d gives 1 << (7 + d).
     */
    public static int keyToAction(int keyCode)
    {
        switch (keyCode)
        {
            // Negative key codes are handset-specific; these are the usual soft, fire, arrow and
            // clear codes.
            case -6: return 1;
            case -7: return 2;
            case -5: return 4;
            case -1: return 8;
            case -2: return 16;
            case -3: return 32;
            case -4: return 64;
            case -8: return 4194304;
        }
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)
        {
            // For example, KEY_NUM0 gives 128 and KEY_NUM9 gives 65536, all below the clear bit (1
            // << 22).
            return 1 << (7 + keyCode - Canvas.KEY_NUM0);
        }
        return 0;
    }
}
