package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A piece of the field showing one image.
 */
public class FrameSprite extends Sprite {

	/** How many chasers hide in this piece; 0 on all but the houses. */
	public int amount;

	/**
	 * depth sets the drawing order in World.paint, lower first. The ground flag is not stored.
	 */
	public FrameSprite(Image image, int depth, boolean ground, int amount) {
		setImage(image);
		setDepth(depth);
		this.amount = amount;
	}
}
