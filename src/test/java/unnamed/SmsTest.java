/*
 * Ends a game by giving up and checks the SMS screens and what the stub SMS connection prints.
 * gameOver sets score, level 3 and one life, so giving up costs the last life. Its call to
 * Phone.sms() empties the print buffer, so each later call returns only lines printed since then.
 * answerForm types a number into the form the game opens, answers it, and freezes the phone again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.get;
import static unnamed.Phone.set;

import org.junit.Test;

/** The SMS screens and the table of records, joined to the game. */
public class SmsTest {
    /**
     * Item indices on screen 0.
     */
    static final int KEY_3 = 51, TELL_A_FRIEND = 5, HIGH_SCORES = 2;

    /** Plays with the given score and gives up the last life. */
    static Phone gameOver(int score) throws Exception {
        Phone phone = Phone.start().freeze();
        phone.press(Phone.SOFT_LEFT);
        phone.choose(0);
        phone.choose(0);
        set(phone.world(), "score", score);
        set(phone.world(), "currentLevel", 3);
        set(phone.world(), "livesLeft", 1);
        phone.press(KEY_3);
        // With the press's 2 frames, 63 frames of 50 pass the three seconds, and losing the last
        // life returns the game to state 4.
        phone.step(61);
        assertEquals(4, phone.state());
        Phone.sms();
        return phone;
    }

    @Test
    public void aRecordIsListedAndSentToTheNumberTyped() throws Exception {
        Phone phone = gameOver(5000);
        assertEquals(14, phone.screen());
        int[] scores = (int[]) get(phone.game, "highScores");
        assertEquals(5000, scores[0]);
        assertEquals(1100, scores[1]);
        // The first table runs from 1100 down to 200; 5000 goes first, 1100 moves to index 1, and
        // 200 drops out, leaving 300 last.
        assertEquals(300, scores[9]);

        phone.press(Phone.SOFT_LEFT);
        phone.answerForm("5551234", true);
        assertEquals("SMS to 5551234: Мой рекорд в Охотнике: 5000 очков. Побей его!\n", Phone.sms());
        assertEquals(0, phone.screen());

        // Item 6 is Exit, and SOFT_LEFT confirms it, ending the first run.
        phone.choose(6);
        phone.press(Phone.SOFT_LEFT);
        Phone again = Phone.boot(true);
        again.await(() -> again.state() == 4);
        again.freeze().press(Phone.SOFT_LEFT);
        again.choose(HIGH_SCORES);
        assertTrue(again.text(), again.text().split("\n")[1].endsWith(" 5000"));
    }

    @Test
    public void aRecordSentToNoNumberFailsAndCancelGoesToTheMenu() throws Exception {
        Phone phone = gameOver(5000);
        phone.press(Phone.SOFT_LEFT);
        phone.answerForm("", true);
        // The stub connection throws for an empty number, so nothing is printed and screen 15
        // shows.
        assertEquals(15, phone.screen());
        assertEquals("", Phone.sms());

        phone.press(Phone.SOFT_LEFT);
        phone.choose(TELL_A_FRIEND);
        phone.press(Phone.SOFT_LEFT);
        phone.answerForm("5551234", false);
        // Cancel returns to screen 0 without sending.
        assertEquals(0, phone.screen());
        assertEquals("", Phone.sms());
    }

    @Test
    public void withoutARecordTheOfferIsShownAndSent() throws Exception {
        Phone phone = gameOver(0);
        // With score 0 no record is set, and screen 7 shows the offer; words() undoes the wrapping
        // before the contains checks.
        assertEquals(7, phone.screen());
        String text = StartAndMenusTest.words(phone.text());
        assertTrue(text, text.contains("Бесплатно для всех операторов"));
        assertTrue(text, text.contains(phone.string(28) + " 1234"));
        assertTrue(text, text.contains("Цена : 0 руб."));
        assertTrue(text, text.contains("Справка : 1234"));

        phone.press(Phone.SOFT_LEFT);
        assertEquals("SMS to 1234: HUNT\n", Phone.sms());
        assertEquals(9, phone.screen());
        assertEquals(phone.string(32) + "\n", phone.text());
    }

    @Test
    public void anOfferWithNoNumberShowsTheTextToSendByHand() throws Exception {
        Phone phone = gameOver(0);
        // With the static smsNumber emptied, sending is replaced by screen 8, which shows the text
        // to send by hand.
        phone.setStatic("unnamed.MenuView", "smsNumber", "");
        phone.press(Phone.SOFT_LEFT);
        assertEquals(8, phone.screen());
        assertEquals(StartAndMenusTest.words(phone.string(29) + " " + phone.string(26) + " HUNT " + phone.string(27)),
                StartAndMenusTest.words(phone.text()));
    }

    @Test
    public void tellAFriendSendsTheMessageOrShowsItWhenItCannot() throws Exception {
        Phone phone = Phone.start().freeze();
        phone.press(Phone.SOFT_LEFT);
        phone.choose(TELL_A_FRIEND);
        assertEquals(10, phone.screen());
        phone.press(Phone.SOFT_LEFT);
        phone.answerForm("5557777", true);
        assertEquals("SMS to 5557777: Сыграй в Охотника на своём телефоне!\n", Phone.sms());
        assertEquals(0, phone.screen());

        phone.choose(TELL_A_FRIEND);
        phone.press(Phone.SOFT_LEFT);
        phone.answerForm("", true);
        // The empty number makes the send fail, so screen 11 shows the message; letters() drops
        // whitespace, since wrapping may move it.
        assertEquals(11, phone.screen());
        assertTrue(letters(phone.text()).endsWith(letters("Сыграй в Охотника на своём телефоне!")));
    }

    @Test
    public void whenThePhoneCannotSendTellAFriendShowsTheText() throws Exception {
        Phone phone = Phone.start().freeze();
        phone.setStatic("unnamed.GameManager", "blank", "1");
        phone.press(Phone.SOFT_LEFT);
        phone.choose(TELL_A_FRIEND);
        // With GameManager.blank set to "1", Tell a friend goes to screen 12, showing string 39
        // followed by the message.
        assertEquals(12, phone.screen());
        assertEquals(letters(phone.string(39) + " Сыграй в Охотника на своём телефоне!"), letters(phone.text()));
    }

    /** The text without its spaces and line breaks, which the wrapping may move. */
    static String letters(String text) {
        return text.replaceAll("\\s", "");
    }
}
