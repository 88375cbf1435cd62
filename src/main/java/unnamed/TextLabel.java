package unnamed;

import javax.microedition.lcdui.Font;

/**
 * A widget drawn with a font in a colour.
 */
public abstract class TextLabel extends Widget {
    public Font font;
    public int color;

    public TextLabel(Font font, int colour) {
        this.font = font;
        this.color = colour;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
