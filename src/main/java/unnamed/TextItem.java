/*
 * Draws a block of already wrapped text lines in one font and color, each line one font height
 * below the last, with the anchor applied to every line. Its height is the line count times the
 * font height (3 lines at 12 pixels give 36), and its width is that of its widest line.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextItem extends TextLabel {
    /** The lines to display */
    public String[] lines;

    /** Initialize the text item */
    public TextItem(String[] lines, Font font, int fontColor) {
        super(font, fontColor);
        this.lines = lines;
        // With null lines the bounds are not set here, and draw paints nothing.
        if (this.lines != null) {
            // Calculate the correct bounds
            this.height = this.font.getHeight() * this.lines.length;
            for (int i = 0; i < this.lines.length; i++) {
                int lineWidth = this.font.stringWidth(this.lines[i]);
                if (lineWidth > this.width) {
                    this.width = lineWidth;
                }
            }
        }
    }

    /**
     * Draws each line below the previous one
     */
    public void draw(Graphics g, int x, int y, int align) {
        if (lines != null) {
            g.setFont(font);
            g.setColor(color); 
            int i = 0;
            int dy = y;
            int incrementY = font.getHeight();
            while (i < lines.length) {
                g.drawString(lines[i], x, dy, align);
                i++;
                dy += incrementY;
            }
        }
    }
}
