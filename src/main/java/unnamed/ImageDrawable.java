/*
 * A tile that draws one image with its top-left corner at the given position and ignores the last
 * draw argument.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageDrawable extends Tile {

	public Image image;
	
	public ImageDrawable(int layer, Image image, boolean solid) {
		super(layer, solid);
		this.image = image;
	}

	public void draw(Graphics g, int x, int y, int i) {
		g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
	}
	
}
