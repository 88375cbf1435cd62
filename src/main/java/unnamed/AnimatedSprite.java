package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite cycling through images; each sequence entry is {image index, duration}.
 */
public abstract class AnimatedSprite extends Sprite {
	
	private Image[] frames;
	private int offsetX = 0;
	private int offsetY = 0;
	private int[][] frameSequence;
	private int frameIndex;
	private int elapsed;
	
	/**
	 * Update this animated sprite from 'elapsedDelta'.
	 * 
	 * @param elapsedDelta time passed since the last update
	 */
	public void update(long elapsedDelta) {
		super.update(elapsedDelta);
		// At most one frame advances per update, however long elapsedDelta is.
		elapsed += elapsedDelta;
		if (elapsed >= frameSequence[frameIndex][1]) {
			advanceFrame();
		}
	}
	
	/**
	 * Draw this animated sprite on specified graphics context, with the frame offset already added to the position.
	 * 
	 * @param g graphics on which to draw
	 * @param x horizontal drawing position
	 * @param y vertical drawing position
	 */
	public void draw(Graphics g, int x, int y) {
		super.draw(g, offsetX + x, offsetY + y);
	}
	
	/**
	 * Initialize the frames and frame sequence so rendering may begin.
	 * 
	 * @param images array of frames to use as animated sprite
	 * @param sequence 2D array defining the sprite animation
	 */
	public void setFrames(Image[] images, int[][] sequence) {
		frames = images;
		frameSequence = sequence;
		setFrame(0);
	}
	
	/**
	 * Set the current frame.
	 * 
	 * @param i index into the frame sequence, whose entries hold the image index and the duration
	 */
	public void setFrame(int i) {
		frameIndex = i;
		// Resets elapsed time so the new frame runs its full duration.
		elapsed = 0;
		int frame = frameSequence[frameIndex][0];
		setImage(frames[frame]);
	}
	
	private void advanceFrame() {
		// After the last entry the sequence wraps to the first.
		if (frameIndex < frameSequence.length - 1) {
			++frameIndex;
		} else {
			frameIndex = 0;
		}
		setFrame(frameIndex);
	}
	
}
