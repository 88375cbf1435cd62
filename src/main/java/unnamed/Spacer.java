/*
 * Occupies a fixed width and height in a layout but draws nothing, leaving only blank space.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Spacer extends Widget {
    public Spacer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void draw(Graphics g, int x, int y, int align) {
    }
}
