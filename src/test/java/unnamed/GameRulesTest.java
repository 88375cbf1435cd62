package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static unnamed.Phone.call;
import static unnamed.Phone.get;
import static unnamed.Phone.getInt;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, run in the started game. */
public class GameRulesTest {
    /**
     * One phone for every test in this class, so a test that changes shared state puts it back, as
     * the strings test does by reloading the game's own language file.
     */
    static Phone phone;
    /** A text longer than 127 chars, whose length takes two bytes in the second field. */
    static final String LONG = String.join("", java.util.Collections.nCopies(12, "долгий текст "));

    @BeforeClass
    public static void startPhone() throws Exception {
        // Frozen so that the loop thread cannot move the game on while a test reads or changes it.
        phone = Phone.start().freeze();
    }

    int[] cellsOf(Object board, int row) throws Exception {
        int width = getInt(board, "width");
        int[] cells = new int[width];
        for (int col = 0; col < width; col++) {
            cells[col] = (Integer) call(board, "getCell", col, row);
        }
        return cells;
    }

    @Test
    public void keysGiveOneActionBitEach() throws Exception {
        // Keys and bits pair up by index. Each bit is a distinct power of two (4194304 is 1 <<
        // 22), and the last two keys give no action.
        int[] keys = { -6, -7, -5, -1, -2, -3, -4, -8, '0', '1', '2', '3', '4', '5', '6', '8', '9', '*', 0 };
        int[] bits = { 1, 2, 4, 8, 16, 32, 64, 4194304, 128, 256, 512, 1024, 2048, 4096, 8192, 32768, 65536, 0, 0 };
        for (int i = 0; i < keys.length; i++) {
            assertEquals("key " + keys[i], bits[i], phone.callStatic("unnamed.GameConfig", "keyToAction", keys[i]));
        }
    }

    @Test
    public void boardsHaveABorderOpeningsExitsAndPiecesByLevel() throws Exception {
        Object board = get(phone.world(), "board");
        call(board, "setEntrySide", 0);
        call(board, "start", 1);
        assertEquals(16, getInt(board, "width"));
        assertArrayEquals(new int[] { 13, 13, 8, 0, 0, 0, 4, 13, 13 }, java.util.Arrays.copyOfRange(cellsOf(board, 0), 4, 13));
        assertArrayEquals(new int[] { 13, 13, 1, 2, 2, 2, 12, 0, 0, 0, 11, 2, 2, 3, 13 }, java.util.Arrays.copyOf(cellsOf(board, 2), 15));
        assertArrayEquals(new int[] { 15, 15, 15 }, java.util.Arrays.copyOfRange(cellsOf(board, 15), 7, 10));
        for (int row = 7; row <= 9; row++) {
            assertEquals(16, call(board, "getCell", 0, row));
            assertEquals(17, call(board, "getCell", 15, row));
        }
        // Column 16 is one past the last column of a 16-wide board and reads as -1.
        assertEquals(-1, call(board, "getCell", 16, 0));
        assertTrue((Boolean) call(call(board, "getTileAt", 2, 5), "getSolid"));
        assertTrue(!(Boolean) call(call(board, "getTileAt", 8, 15), "getSolid"));

        call(board, "setEntrySide", 8);
        call(board, "start", 7);
        assertEquals(19, getInt(board, "width"));
        assertEquals(0, call(board, "getCell", 18, 9));
        assertEquals(14, call(board, "getCell", 9, 0));
        int chasers = 0, houses = 0;
        Vector<?> pieces = (Vector<?>) get(board, "pieces");
        for (Object piece : pieces) {
            int amount = getInt(piece, "amount");
            assertTrue(amount <= 2);
            chasers += amount;
            houses += amount > 0 ? 1 : 0;
            // Positions are fixed point with 8 fraction bits, so >> 8 gives pixels. The 48-pixel
            // margin is three 16-pixel tiles inside the 19 * 16 = 304 pixel board.
            int x = (Integer) call(piece, "getPosX") >> 8;
            assertTrue(x >= 48 && x < 19 * 16 - 48);
        }
        assertEquals(7, chasers);
        assertEquals(houses + 1 + 24 + 6, pieces.size());
        assertEquals(2, ((Vector<?>) get(board, "items")).size());

        // A negative entry side draws one of the four sides: its opening alone has no exit tiles.
        int[][] exits = { { 8, 0, 14 }, { 15, 8, 17 }, { 8, 15, 15 }, { 0, 8, 16 } };
        // The side is drawn at random, so ten draws are checked. It comes out as 0, 8, 16 or 24,
        // so side * 8 turns an index of exits into a side.
        for (int n = 0; n < 10; n++) {
            call(board, "setEntrySide", -1);
            call(board, "start", 1);
            int entrySide = (Integer) call(board, "getEntrySide");
            assertEquals(0, entrySide % 8);
            for (int side = 0; side < 4; side++) {
                // Each exits row holds column, row and the expected cell for that side.
                assertEquals(side * 8 != entrySide, call(board, "getCell", exits[side][0], exits[side][1]).equals(exits[side][2]));
            }
        }
    }

    @Test
    public void sectorsDistancesAndAngles() throws Exception {
        int[][] vectors = { { 0, -5 }, { 5, -5 }, { 5, 0 }, { 5, 5 }, { 0, 5 }, { -5, 5 }, { -5, 0 }, { -5, -5 }, { 1, -100 }, { -1, -100 }, { 0, 0 } };
        // 32 sectors around the circle, 0 pointing to negative y and rising clockwise, four per 45
        // degrees: (5, -5) gives 4. Both near-vertical vectors and (0, 0) give 0.
        int[] sectors = { 0, 4, 8, 12, 16, 20, 24, 28, 0, 0, 0 };
        for (int i = 0; i < vectors.length; i++) {
            assertEquals(sectors[i], Trig.sector(vectors[i][0], vectors[i][1]));
        }
        assertEquals(5, Trig.sectorAndDistance(0, -5).distance);
        assertEquals(7, Trig.sectorAndDistance(-7, 0).distance);
        SectorResult diagonal = Trig.sectorAndDistance(100, -100);
        assertEquals(4, diagonal.sector);
        // 100 * sqrt(2) = 141.42, truncated to 141.
        assertEquals(141, diagonal.distance);
        // Angles wrap modulo 32: -4 gives 28 and 33 gives 1.
        assertEquals(28, Trig.normalizeAngle(-4));
        assertEquals(1, Trig.normalizeAngle(33));

        Object world = phone.world();
        Object hero = get(world, "hero");
        call(get(world, "board"), "start", 1);
        Object pack = ((Vector<?>) get(world, "board.items")).get(0);
        call(hero, "setPosition", 40 << 8, 50 << 8);
        call(pack, "setPosition", 70 << 8, 50 << 8);
        // The distance is fixed point like positions: 30 pixels apart gives 30 << 8 = 7680.
        assertEquals(30 << 8, call(world, "distanceBetween", hero, pack));
    }

    @Test
    public void crc32OfTheCheckString() {
        // init comes before the first checksum.
        Crc32.init();
        byte[] check = "123456789".getBytes();
        // 0xCBF43926 is the standard CRC-32 check value of "123456789".
        assertEquals(0xCBF43926, Crc32.checksum(check, 0, check.length));
    }

    @Test
    public void pngImagesFromBinEntriesTurnDimAndKeepTransparency() throws Exception {
        Object sheet = phone.callStatic("unnamed.PngUtil", "loadSpriteSheet", "/hunter/hunter.bin", 0);
        assertEquals(16, getInt(sheet, "width"));
        assertEquals(16, getInt(sheet, "height"));
        assertEquals(0, getInt(sheet, "paletteIndex"));
        assertEquals(6, ((byte[]) phone.callStatic("unnamed.PngUtil", "loadPalette", "/hunter/hunter.bin", 4)).length);
        Object splash = phone.callStatic("unnamed.PngUtil", "loadSpriteSheet", "/splash.bin", 0);
        assertEquals(208, getInt(splash, "height"));

        // Four RGB entries: 0 is black, 1 is red 200 (0xC8), 2 is green and 3 is blue. Pixel index
        // 0 comes out fully transparent.
        byte[] palette = { 0, 0, 0, (byte) 200, 0, 0, 0, (byte) 200, 0, 0, 0, (byte) 200 };
        byte[][] pixels = { { 1, 2 }, { 3, 0 }, { 2, 1 } };
        int red = 0xFFC80000, green = 0xFF00C800, blue = 0xFF0000C8;
        // With these pixels, flag 4 turns the image a quarter clockwise, 8 a half turn and 16 a
        // quarter counter-clockwise, swapping width and height for the quarter turns.
        assertArrayEquals(new int[] { red, green, blue, 0, green, red }, rgb(palette, pixels, 0, 2, 3));
        assertArrayEquals(new int[] { green, blue, red, red, 0, green }, rgb(palette, pixels, 4, 3, 2));
        assertArrayEquals(new int[] { red, green, 0, blue, green, red }, rgb(palette, pixels, 8, 2, 3));
        assertArrayEquals(new int[] { green, 0, red, red, blue, green }, rgb(palette, pixels, 16, 3, 2));
        // Flag 64 halves each channel: 0xC8 = 200 becomes 0x64 = 100.
        assertEquals(0xFF640000, rgb(palette, pixels, 64, 2, 3)[0]);
        // With paletteIndex -1, pixel index 0 is drawn opaque instead of transparent.
        assertEquals(0xFF000000, rgb(palette, pixels, -1 << 8, 2, 3)[3] & 0xFF000000);

        byte[][] large = new byte[300][300];
        large[299][299] = 3;
        int[] last = rgb(palette, large, 0, 300, 300);
        // On a 300 x 300 image the last pixel still gets its colour, and its index-0 neighbour
        // stays transparent.
        assertEquals(blue, last[last.length - 1]);
        assertEquals(0, last[last.length - 2]);
    }

    int[] rgb(byte[] palette, byte[][] pixels, int flags, int width, int height) throws Exception {
        // A negative flags value selects paletteIndex -1, and only its low byte is passed on as
        // flags.
        int paletteIndex = flags < 0 ? -1 : 0;
        Image image = (Image) phone.callStatic("unnamed.PngUtil", "createPngImage", palette, pixels, paletteIndex, flags & 0xFF);
        assertEquals(width, image.getWidth());
        assertEquals(height, image.getHeight());
        int[] rgb = new int[width * height];
        image.getRGB(rgb, 0, width, 0, 0, width, height);
        return rgb;
    }

    /**
     * Two writeUTF fields: all texts run together, then one char per text holding its length. The
     * Cyrillic text and any length char above 127 take two bytes each in writeUTF's encoding.
     */
    void writeStrings(String name, int count) throws IOException {
        StringBuilder texts = new StringBuilder(), lengths = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // Text 5 is the long one, so reading text 6 checks the offset past a two-byte length.
            String text = i == 5 ? LONG : "t" + i;
            texts.append(text);
            lengths.append((char) text.length());
        }
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new java.io.File(Phone.FILES, name)))) {
            out.writeUTF(texts.toString());
            out.writeUTF(lengths.toString());
        }
    }

    @Test
    public void stringsReadTheTwoFieldFormatAndRefuseAWrongCount() throws Exception {
        // 47 texts load; 46 are refused with the count in the message.
        writeStrings("right.lng", 47);
        writeStrings("short.lng", 46);
        try {
            phone.callStatic("unnamed.Strings", "loadStrings", "/right.lng");
            assertEquals("t0", phone.string(0));
            assertEquals(LONG, phone.string(5));
            assertEquals("t6", phone.string(6));
            assertEquals("t46", phone.string(46));
            try {
                phone.callStatic("unnamed.Strings", "loadStrings", "/short.lng");
                fail();
            } catch (IOException e) {
                assertEquals("Wrong string count: 46", e.getMessage());
            }
            try {
                phone.callStatic("unnamed.Strings", "loadStrings", "/none.lng");
                fail();
            } catch (IOException e) {
                assertEquals("/none.lng: File not found", e.getMessage());
            }
        } finally {
            // Reloads the game's own texts whatever happened above.
            phone.callStatic("unnamed.Strings", "loadStrings", "/lang/ru.lng");
        }
    }

    @Test
    public void textWrapsAtSpacesWithinTheWidthOrAnywhere() throws Exception {
        Font font = (Font) phone.getStatic("unnamed.GameConfig", "menuFont");
        String text = "один два три четыре пять шесть";
        // Two pixels more than "один два", so two short words fit on a line but three do not.
        // Every line must be strictly narrower than width.
        int width = font.stringWidth("один два") + 2;
        String[] lines = wrap(text, font, width, false);
        assertTrue(lines.length > 2);
        for (String line : lines) {
            assertTrue(line, font.stringWidth(line) < width);
        }
        // Joining with single spaces gives the text back, so a break uses up exactly one space.
        assertEquals(text, String.join(" ", lines));

        // A newline always breaks, and a trailing newline leaves an empty last line.
        assertArrayEquals(new String[] { "а", "б", "" }, wrap("а\nб\n", font, 100, false));
        String word = "оченьдлинноеслово";
        // Without anywhere, a word wider than the width stays whole on its own line. With anywhere
        // it is cut into pieces that join back with no separator.
        assertArrayEquals(new String[] { word }, wrap(word, font, font.stringWidth("очень"), false));
        lines = wrap(word, font, font.stringWidth("очень") + 1, true);
        assertTrue(lines.length > 2);
        assertEquals(word, String.join("", lines));
    }

    String[] wrap(String text, Font font, int width, boolean anywhere) throws Exception {
        return (String[]) phone.callStatic("unnamed.TextWrapper", "wrapText", text, font, width, anywhere);
    }
}
