package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The ammo pack: the hero takes it by walking over it.
 */
public class TriggerSprite extends FrameSprite {

	private World world;

	public TriggerSprite(World world, Image image, int depth, boolean ground, int amount) {
		super(image, depth, ground, amount);
		this.world = world;
	}

	public void update(long delta) {
		HunterPlayer hero = world.hero;
		// Overlapping boxes; half the summed sizes in 8.8 is the sum << 7.
		if (visible && Math.abs(hero.getPosX() - getPosX()) < (hero.getWidth() + getWidth()) << 7
				&& Math.abs(hero.getPosY() - getPosY()) < (hero.getHeight() + getHeight()) << 7) {
			// Hiding it first makes the pickup happen once, since later updates fail the visible
			// test.
			visible = false;
			world.ammo++;
			hero.useItem();
		}
	}
}
