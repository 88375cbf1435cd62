package unnamed;

import javax.microedition.lcdui.Font;

/**
 * A widget drawn with a font; spacing holds the colour it is drawn in.
 */
public abstract class TextLabel extends Widget {
    public Font font;
    public int spacing;

    public TextLabel(Font font, int colour) {
        this.font = font;
        this.spacing = colour;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }
}
