package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A menu item with a size, drawn at a position.
 */
public abstract class Widget {
    public int width;
    public int height;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public abstract void draw(Graphics g, int x, int y, int anchor);

    /**
     * Whether this widget, placed at row y, meets the rows top to top + height - 1.
     */
    public boolean overlapsRange(int y, int top, int height) {
        // For example, a widget at y = 10 with height 5 covers rows 10 to 14. It meets a range
        // starting at 14 but not one starting at 15.
        return y < top + height && y + this.height > top;
    }
}
