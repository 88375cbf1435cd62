package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image at a position in 8.8 fixed point (pixels << 8), drawn centred on it.
 */
public class Sprite {

	private int posX;
	private int posY;
	private Image image;
	/** Lower depths are drawn first. */
	public int depth;
	public boolean visible = true;

	public void update(long delta) {
	}

	/**
	 * Draws the image centred on the position, moved by the camera offset x, y.
	 */
	public void draw(Graphics g, int x, int y) {
		// >> 8 drops the fraction and rounds negative positions down, so -1 becomes -1 and not 0.
		g.drawImage(image, (posX >> 8) + x, (posY >> 8) + y, Graphics.HCENTER | Graphics.VCENTER);
	}

	public int getPosX() {
		return posX;
	}

	public int getPosY() {
		return posY;
	}

	public void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public int getWidth() {
		// The size comes from the current image, so an image must be set first.
		return image.getWidth();
	}

	public int getHeight() {
		return image.getHeight();
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}
}
