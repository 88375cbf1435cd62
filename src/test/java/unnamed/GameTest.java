/*
 * Drives a frozen game through its playing state one frame at a time and reads the world's fields
 * through Phone. Before each test, play() answers the start question and takes the first item on
 * two menus until state 5. It then moves every piece with an amount above zero into the far
 * corner. Positions are fixed-point with 8 fractional bits, so the helpers shift by 8 both ways.
 * Phone.hold and press always add a release frame after the held frames, and the frame counts in
 * the tests include it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.call;
import static unnamed.Phone.get;
import static unnamed.Phone.getInt;
import static unnamed.Phone.set;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** Playing, through World as GameManager joins it. */
public class GameTest {
    /**
     * The standard MIDP key codes, equal to the character codes of the digits, from '1' = 49 to
     * '8' = 56.
     */
    static final int KEY_1 = 49, KEY_2 = 50, KEY_3 = 51, KEY_4 = 52, KEY_5 = 53, KEY_6 = 54, KEY_8 = 56;

    /**
     * Set again before every test by play(); world is the game's gameWorld and hero is the world's
     * hero field.
     */
    Phone phone;
    Object world, hero;

    /** Yes to the start question, Play, with sound. */
    @Before
    public void play() throws Exception {
        // start() waits for state 4, and freeze() stops the loop thread, so from here the game
        // moves only through phone.step.
        phone = Phone.start().freeze();
        phone.press(Phone.SOFT_LEFT);
        phone.choose(0);
        assertEquals(16, phone.screen());
        phone.choose(0);
        assertEquals(5, phone.state());
        world = phone.world();
        hero = get(world, "hero");
        // The houses go to the far corner, away from where the tests walk.
        for (Object piece : (Vector<?>) get(world, "board.pieces")) {
            if (getInt(piece, "amount") > 0) {
                // setPosition takes raw fixed-point values, so 248 << 8 is pixel 248.
                call(piece, "setPosition", 248 << 8, 248 << 8);
            }
        }
    }

    int x() throws Exception {
        // Drops the 8 fraction bits, so 136 << 8 = 34816 reads back as 136.
        return (Integer) call(hero, "getPosX") >> 8;
    }

    int y() throws Exception {
        return (Integer) call(hero, "getPosY") >> 8;
    }

    int value(String field) {
        return getInt(world, field);
    }

    Vector<?> chasers() {
        return (Vector<?>) get(world, "chasers");
    }

    /** Walks a step, so that the chasers come out; returns the first. */
    Object wakeChasers() throws Exception {
        // One held frame and one release frame; after them the world holds exactly one chaser,
        // which is asserted before it is returned.
        phone.hold(KEY_2, 1);
        assertEquals(1, chasers().size());
        return chasers().get(0);
    }

    void placeChaser(Object chaser, int dx, int dy) throws Exception {
        // The offsets are pixels shifted into the hero's fixed point, so (50, 0) puts the chaser
        // 50 pixels further along x than the hero.
        call(chaser, "setPosition", (Integer) call(hero, "getPosX") + (dx << 8), (Integer) call(hero, "getPosY") + (dy << 8));
    }

    @Test
    public void theFieldShowsTilesHunterAndHudAtTheTopEntrance() throws Exception {
        assertEquals(1, value("currentLevel"));
        assertEquals(0, value("score"));
        assertEquals(3, value("livesLeft"));
        assertEquals(3, value("ammo"));
        assertEquals(5, value("charges"));
        // 8 * 16 + 8 = 136, the middle of column 8 when a column is 16 pixels wide.
        assertEquals(8 * 16 + 8, x());
        assertEquals(24, y());
        assertEquals(16, call(hero, "getFacing"));
        assertEquals(1, ((Vector<?>) get(world, "board.items")).size());
        assertEquals(1 + 1 + 24, ((Vector<?>) get(world, "board.pieces")).size());

        Image screen = Image.createImage(176, 208);
        call(phone.game, "paint", screen.getGraphics());
        int[] rgb = new int[176 * 208];
        screen.getRGB(rgb, 0, 176, 0, 0, 176, 208);
        int cameraX = value("cameraX"), cameraY = value("cameraY");
        // The hero's map position plus the camera offset gives its screen pixel, read at index row
        // * 176 + column.
        assertEquals(0x2850E6, rgb[(y() + cameraY) * 176 + x() + cameraX] & 0xFFFFFF);
        assertEquals(0x6E5028, rgb[200 * 176 + 4] & 0xFFFFFF);
        boolean hud = false;
        // The first 10 rows are the first 176 * 10 entries of the row-major array; one white pixel
        // there counts as the HUD.
        for (int i = 0; i < 176 * 10; i++) {
            hud |= (rgb[i] & 0xFFFFFF) == 0xFFFFFF;
        }
        assertTrue(hud);

        // The widest HUD up to level 10 stays inside the screen: on a wider image nothing white lies past x = 176.
        set(world, "currentLevel", 10);
        set(world, "score", 9999);
        set(world, "charges", 5);
        set(world, "ammo", 10);
        Image wide = Image.createImage(400, 208);
        // fillRect uses the Graphics' starting colour, black in MIDP, so any white found later was
        // drawn by paint.
        wide.getGraphics().fillRect(0, 0, 400, 208);
        call(phone.game, "paint", wide.getGraphics());
        rgb = new int[400 * 208];
        wide.getRGB(rgb, 0, 400, 0, 0, 400, 208);
        for (int i = 0; i < 400 * 208; i++) {
            // i % 400 is the column of entry i, so white at column 176 or beyond fails.
            assertFalse(i % 400 >= 176 && (rgb[i] & 0xFFFFFF) == 0xFFFFFF);
        }
    }

    @Test
    public void keysWalkAndTurnTheHunterAndTheEdgeStopsHim() throws Exception {
        phone.hold(KEY_2, 5);
        // Five held frames move 2 pixels each, and the release frame adds nothing: 24 + 5 × 2 =
        // 34.
        assertEquals(24 + 10, y());
        phone.hold(Phone.DOWN, 3);
        // DOWN walks the other way at the same speed: 34 - 3 × 2 = 28.
        assertEquals(24 + 4, y());
        phone.press(KEY_4);
        // From facing 16, KEY_4 gives 12, and each KEY_6 adds 4: 12 + 4 + 4 = 20.
        assertEquals(12, call(hero, "getFacing"));
        phone.press(KEY_6);
        phone.press(KEY_6);
        assertEquals(20, call(hero, "getFacing"));

        // spawn takes x, y and facing in whole pixels; after 10 frames of KEY_2 the position is
        // unchanged, so the walk from (56, 72) at facing 24 is blocked.
        call(hero, "spawn", 56, 72, 24);
        phone.hold(KEY_2, 10);
        assertEquals(56, x());
        assertEquals(72, y());
    }

    @Test
    public void fireUsesChargesReloadTakesAmmoOnlyWhenEmptyAndPacksGiveAmmo() throws Exception {
        phone.press(KEY_5);
        assertEquals(4, value("charges"));
        // Fire while the flash of the last shot still shows does nothing.
        phone.press(Phone.FIRE);
        assertEquals(4, value("charges"));
        set(world, "charges", 0);
        set(world, "ammo", 0);
        phone.press(KEY_5);
        // With no charges and no ammo, the shot leaves charges at 0 rather than below it.
        assertEquals(0, value("charges"));

        set(world, "ammo", 2);
        set(world, "charges", 3);
        phone.press(KEY_1);
        // Reloading while charges remain changes neither count.
        assertEquals(3, value("charges"));
        assertEquals(2, value("ammo"));
        set(world, "charges", 0);
        phone.press(KEY_1);
        // Reloading from zero charges refills them to 5 and spends one ammo: 2 - 1 = 1.
        assertEquals(5, value("charges"));
        assertEquals(1, value("ammo"));

        Object pack = ((Vector<?>) get(world, "board.items")).get(0);
        call(hero, "setPosition", call(pack, "getPosX"), call(pack, "getPosY"));
        // One frame standing on the pack hides it and adds one ammo: 1 + 1 = 2.
        phone.step(1);
        assertFalse((Boolean) get(pack, "visible"));
        assertEquals(2, value("ammo"));
    }

    @Test
    public void chasersWaitInTheirHousesAndRunAtTheHunterWhenNear() throws Exception {
        Object chaser = wakeChasers();
        Object house = get(chaser, "house");
        assertEquals(0, call(chaser, "getState"));
        // The chaser's x equals its house's x, so a woken chaser starts at its house.
        assertEquals(call(house, "getPosX"), call(chaser, "getPosX"));

        placeChaser(chaser, 50, 0);
        phone.step(1);
        // At 50 pixels away, one frame puts it in state 1, and five more frames shrink
        // distanceBetween.
        assertEquals(1, call(chaser, "getState"));
        int far = (Integer) call(world, "distanceBetween", chaser, hero);
        phone.step(5);
        assertTrue((Integer) call(world, "distanceBetween", chaser, hero) < far);

        // At the map's right edge the chaser stops with its far edge on the last pixel.
        call(hero, "spawn", 254, 8 * 16 + 8, 8);
        call(chaser, "setPosition", 249 << 8, (8 * 16 + 8) << 8);
        phone.step(1);
        // 16 * 16 - 6 - 1 = 249 means a 256-pixel map whose last pixel is 255, with the chaser's
        // far edge 6 pixels past its centre.
        assertEquals(16 * 16 - 6 - 1, (Integer) call(chaser, "getPosX") >> 8);
    }

    @Test
    public void aShotKillsTheChaserInSightOnceForScoreAndALife() throws Exception {
        Object chaser = wakeChasers();
        placeChaser(chaser, 0, 40);
        // The extra frame lets the chaser, placed 40 pixels along y, be taken in before the shot.
        phone.step(1);
        phone.press(Phone.FIRE);
        // The hit puts the chaser in state 2, adds 100 to score, and leaves livesLeft at 2, one
        // under the starting 3.
        assertEquals(2, call(chaser, "getState"));
        assertEquals(100, value("score"));
        assertEquals(2, value("livesLeft"));

        // Once the flash is over, a second shot passes the dead chaser by.
        phone.step(3);
        phone.press(Phone.FIRE);
        assertEquals(100, value("score"));
        assertEquals(2, value("livesLeft"));
    }

    @Test
    public void aCaughtHunterExplodesIsHurtLosesALifeAndComesBack() throws Exception {
        Object chaser = wakeChasers();
        call(hero, "spawn", 120, 150, 16);
        placeChaser(chaser, 0, 0);
        phone.step(2);
        // Two frames of contact put the hero in state 2; 40 more reach state 3 with the life not
        // yet taken.
        assertEquals(2, call(hero, "getState"));
        phone.step(40);
        assertEquals(3, call(hero, "getState"));
        assertEquals(3, value("livesLeft"));
        phone.step(100);
        // 100 frames later the life is gone, the hero is back at (136, 24) in state 0, and the
        // chaser is in state 0 again.
        assertEquals(2, value("livesLeft"));
        assertEquals(0, call(hero, "getState"));
        assertEquals(8 * 16 + 8, x());
        assertEquals(24, y());
        assertEquals(0, call(chaser, "getState"));
    }

    @Test
    public void givingUpStopsTheChasersAndCostsALifeAfterThreeSeconds() throws Exception {
        Object chaser = wakeChasers();
        phone.press(KEY_3);
        // KEY_3 puts the hero in state 4 and the chaser in state 3.
        assertEquals(4, call(hero, "getState"));
        assertEquals(3, call(chaser, "getState"));
        // Each step passes 50 to update, so 60 steps × 50 = 3000 for the three seconds; the
        // press's 2 frames plus 55 keep the life, and 5 more take it.
        phone.step(55);
        assertEquals(3, value("livesLeft"));
        phone.step(5);
        assertEquals(2, value("livesLeft"));
        assertEquals(0, call(hero, "getState"));
    }

    @Test
    public void exitsLeadToLargerLevelsEnteredFromTheOppositeSide() throws Exception {
        call(hero, "spawn", 8 * 16 + 8, 14 * 16 + 8, 16);
        // Eight frames of KEY_2 from (136, 232) reach level 2, a board 16 columns wide, where the
        // hero enters at y 24.
        phone.hold(KEY_2, 8);
        assertEquals(2, value("currentLevel"));
        assertEquals(16, get(world, "board.width"));
        assertEquals(24, y());

        call(hero, "spawn", 14 * 16 + 8, 8 * 16 + 8, 8);
        // At facing 8, KEY_2 raises x; level 3 is 17 columns wide, and the hero enters at x 24,
        // still facing 8.
        phone.hold(KEY_2, 8);
        assertEquals(3, value("currentLevel"));
        assertEquals(17, get(world, "board.width"));
        assertEquals(24, x());
        assertEquals(8, call(hero, "getFacing"));
    }

    @Test
    public void aSoftKeyPausesAndPlayOffersToContinueOrStartAgain() throws Exception {
        set(world, "currentLevel", 4);
        set(world, "score", 300);
        set(world, "livesLeft", 2);
        set(world, "ammo", 1);
        phone.press(Phone.SOFT_RIGHT);
        // The extra step lets the pause take effect: state 4 on screen 0.
        phone.step(1);
        assertEquals(4, phone.state());
        assertEquals(0, phone.screen());

        phone.choose(0);
        assertEquals(6, phone.screen());
        // Item 0 leads to screen 6 and its item 1 to screen 16; item 1 there resumes with the four
        // values set above and the 17-column board.
        phone.choose(1);
        assertEquals(16, phone.screen());
        phone.choose(1);
        assertEquals(5, phone.state());
        assertEquals(4, value("currentLevel"));
        assertEquals(300, value("score"));
        assertEquals(2, value("livesLeft"));
        assertEquals(1, value("ammo"));
        assertEquals(17, get(world, "board.width"));

        phone.press(Phone.SOFT_LEFT);
        phone.step(1);
        // Taking item 0 on both menus instead starts over at level 1 with score 0 and 3 lives.
        phone.choose(0);
        phone.choose(0);
        assertEquals(5, phone.state());
        assertEquals(1, value("currentLevel"));
        assertEquals(0, value("score"));
        assertEquals(3, value("livesLeft"));
    }
}
