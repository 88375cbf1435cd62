/*
 * Checks the start sequence and the menus around the game by reading the menu screen's id and text
 * lines from the headless phone. Expected texts come from the game's own Strings table through
 * phone.string, and words() evens out line wrapping before comparing. Quitting shows as
 * MIDletBridge no longer reporting the same MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The start and the menus around the game. */
public class StartAndMenusTest {
    /**
     * Item indices on screen 0; item 5 has no name here.
     */
    static final int PLAY = 0, OPTIONS = 1, HIGH_SCORES = 2, HELP = 3, ABOUT = 4, EXIT = 6;

    @Test
    public void startShowsLogoThenSplashThenAsksAndYesOpensTheMainMenu() throws Exception {
        Phone phone = Phone.boot(false);
        // The phone is not frozen yet, so the loop thread moves it through states 1, 3 and 4, and
        // each await polls every 20 ms for up to 20 seconds.
        phone.await(() -> phone.state() == 1);
        phone.await(() -> phone.state() == 3);
        phone.await(() -> phone.state() == 4);
        assertEquals(13, phone.screen());
        assertEquals(phone.string(42) + "\n", phone.text());

        // Freezing first makes the press and its release frame the only steps.
        phone.freeze().press(Phone.SOFT_LEFT);
        assertEquals(0, phone.screen());
        assertTrue(phone.text().startsWith(phone.string(23) + "\n" + phone.string(2) + "\n"));
    }

    @Test
    public void noToTheStartQuestionQuits() throws Exception {
        Phone phone = Phone.start().freeze();
        phone.press(Phone.SOFT_RIGHT);
        // SOFT_RIGHT answers no, and the current MIDlet is no longer this one, so the game has
        // quit.
        assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void optionsToggleMusicAndSoundAndKeepThemAfterQuitting() throws Exception {
        Phone phone = Phone.start().freeze();
        phone.press(Phone.SOFT_LEFT);
        phone.choose(OPTIONS);
        assertEquals(1, phone.screen());
        String on = phone.string(16), off = phone.string(17);
        assertEquals(phone.string(14) + ": " + on + "\n" + phone.string(15) + ": " + on + "\n", phone.text());

        // choose(0) then choose(1) turn both settings off; the next choose(1) turns the second
        // back on.
        phone.choose(0);
        phone.choose(1);
        assertEquals(phone.string(14) + ": " + off + "\n" + phone.string(15) + ": " + off + "\n", phone.text());
        phone.choose(1);
        assertEquals(phone.string(14) + ": " + off + "\n" + phone.string(15) + ": " + on + "\n", phone.text());

        phone.press(Phone.SOFT_RIGHT);
        phone.choose(EXIT);
        phone.press(Phone.SOFT_LEFT);
        assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());

        // The record store is kept, so the new run reads the same settings: the first off, the
        // second on.
        Phone again = Phone.boot(true);
        again.await(() -> again.state() == 4);
        again.freeze().press(Phone.SOFT_LEFT);
        again.choose(OPTIONS);
        assertEquals(phone.string(14) + ": " + off + "\n" + phone.string(15) + ": " + on + "\n", again.text());
    }

    @Test
    public void helpAboutAndHighScoresShowTheirTextsAndGoBack() throws Exception {
        Phone phone = Phone.start().freeze();
        phone.press(Phone.SOFT_LEFT);

        phone.choose(HELP);
        assertEquals(2, phone.screen());
        assertEquals(words(phone.string(18)), words(phone.text()));
        phone.press(Phone.SOFT_RIGHT);
        assertEquals(0, phone.screen());

        phone.choose(ABOUT);
        assertEquals(3, phone.screen());
        assertEquals(words(phone.string(11)), words(phone.text()));
        phone.press(Phone.SOFT_RIGHT);

        phone.choose(HIGH_SCORES);
        assertEquals(5, phone.screen());
        String[] lines = phone.text().split("\n");
        assertEquals(phone.string(20), lines[0]);
        assertEquals(11, lines.length);
        for (int i = 1; i <= 10; i++) {
            assertTrue(lines[i], lines[i].matches(i + "\\. \\d{4}-\\w{3}-\\d{2} " + (12 - i) * 100));
        }
        phone.press(Phone.SOFT_RIGHT);
        assertEquals(0, phone.screen());
    }

    @Test
    public void exitAsksFirstAndNoGoesBack() throws Exception {
        Phone phone = Phone.start().freeze();
        phone.press(Phone.SOFT_LEFT);
        phone.choose(EXIT);
        assertEquals(4, phone.screen());
        assertEquals(phone.string(6) + "\n", phone.text());
        phone.press(Phone.SOFT_RIGHT);
        assertEquals(0, phone.screen());
        // SOFT_RIGHT answers no: back on screen 0 with the same MIDlet still running.
        assertSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
        phone.choose(EXIT);
        phone.press(Phone.SOFT_LEFT);
        assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
    }

    /** The words of a text, however it is wrapped. */
    static String words(String text) {
        // "a\n  b " trims to "a\n  b" and then collapses to "a b".
        return text.trim().replaceAll("\\s+", " ");
    }
}
