package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Reads the packed .bin resources and builds PNG images from their indexed pixels. A .bin file is
 * a row of entries, each a two-byte big-endian length and then that many bytes.
 */
public class PngUtil
{
    /**
     * This is the fixed PNG file signature.
     */
    private static final byte[] SIGNATURE = { (byte) 137, 80, 78, 71, 13, 10, 26, 10 };

    /** Turns: 4 quarter turn clockwise, 8 half turn, 16 quarter turn anticlockwise. */
    public static final int TURN_CW = 4, TURN_HALF = 8, TURN_CCW = 16;
    /** The palette at half brightness. */
    public static final int DIM = 64;

    public static SpriteData loadSpriteSheet(String path, int index)
    {
        try
        {
            DataInputStream dis = openEntry(path, index);
            SpriteData data = new SpriteData();
            // After the skipped entries the stream is at this entry's length, which
            // SpriteData.read receives.
            data.read(dis, dis.readUnsignedShort());
            dis.close();
            return data;
        }
        catch (IOException e)
        {
            Log.showError("error loading " + path + " - " + e);
        }
        return null;
    }

    /** Entry index of the file, RGB triplets. */
    public static byte[] loadPalette(String path, int index)
    {
        try
        {
            DataInputStream dis = openEntry(path, index);
            // The palette takes the whole entry, three bytes per colour.
            byte[] palette = new byte[dis.readUnsignedShort()];
            dis.readFully(palette);
            dis.close();
            return palette;
        }
        catch (IOException e)
        {
            Log.showError("error loading " + path + " - " + e);
        }
        return null;
    }

    private static DataInputStream openEntry(String path, int index) throws IOException
    {
        InputStream is = PngUtil.class.getResourceAsStream(path);
        if (is == null)
        {
            throw new IOException(path + ": File not found");
        }
        DataInputStream dis = new DataInputStream(is);
        for (int i = 0; i < index; i++)
        {
            // Each pass moves past one length-prefixed entry.
            dis.skipBytes(dis.readUnsignedShort());
        }
        return dis;
    }

    /**
     * An 8-bit indexed PNG of the pixels; paletteIndex, when 0 or more, is transparent.
     */
    public static Image createPngImage(byte[] palette, byte[][] pixels, int paletteIndex, int flags)
    {
        int height = pixels.length;
        int width = pixels[0].length;
        // Quarter turns swap width and height; a half turn keeps them.
        boolean turned = (flags & (TURN_CW | TURN_CCW)) != 0;
        int outWidth = turned ? height : width;
        int outHeight = turned ? width : height;
        // Each row starts with filter byte 0; the rows go into zlib stored blocks of at most
        // 65535 bytes, each with a 5-byte header.
        int rawLength = (outWidth + 1) * outHeight;
        // The 2 is the zlib header and the 4 the Adler-32. For example, a 16x16 image gives raw 17
        // * 16 = 272, one block, and 2 + 272 + 5 + 4 = 283.
        int idatLength = 2 + rawLength + 5 * ((rawLength + 65534) / 65535) + 4;
        // The tRNS entries before paletteIndex are written as 255 (opaque). The entry at
        // paletteIndex stays 0 from the new array, so it is fully transparent.
        int trnsLength = paletteIndex >= 0 ? paletteIndex + 1 : 0;
        byte[] png = new byte[8 + (12 + 13) + (12 + palette.length)
                + (trnsLength > 0 ? 12 + trnsLength : 0) + (12 + idatLength) + 12];
        System.arraycopy(SIGNATURE, 0, png, 0, 8);

        int pos = startChunk(png, 8, "IHDR", 13);
        ByteUtils.writeInt(png, pos, outWidth);
        ByteUtils.writeInt(png, pos + 4, outHeight);
        png[pos + 8] = 8; // bit depth
        png[pos + 9] = 3; // indexed colour
        pos = endChunk(png, pos + 13, 13);

        pos = startChunk(png, pos, "PLTE", palette.length);
        for (int i = 0; i < palette.length; i++)
        {
            // This halves each component, so 200 becomes 100.
            png[pos + i] = (flags & DIM) != 0 ? (byte) ((palette[i] & 0xFF) >> 1) : palette[i];
        }
        pos = endChunk(png, pos + palette.length, palette.length);

        if (trnsLength > 0)
        {
            pos = startChunk(png, pos, "tRNS", trnsLength);
            for (int i = 0; i < paletteIndex; i++)
            {
                png[pos + i] = (byte) 255;
            }
            pos = endChunk(png, pos + trnsLength, trnsLength);
        }

        pos = startChunk(png, pos, "IDAT", idatLength);
        // 0x78 0x01 means deflate with a 32K window, and 0x7801 = 31 * 991 passes the header
        // check.
        png[pos++] = 0x78;
        png[pos++] = 0x01;
        int a = 1, b = 0, left = rawLength, blockLeft = 0;
        for (int y = 0; y < outHeight; y++)
        {
            // x = -1 writes the row's filter byte.
            for (int x = -1; x < outWidth; x++)
            {
                if (blockLeft == 0)
                {
                    blockLeft = Math.min(left, 65535);
                    left -= blockLeft;
                    // A stored block header is the final flag, then LEN and its complement NLEN,
                    // each low byte first.
                    png[pos++] = (byte) (left == 0 ? 1 : 0);
                    png[pos++] = (byte) blockLeft;
                    png[pos++] = (byte) (blockLeft >> 8);
                    png[pos++] = (byte) ~blockLeft;
                    png[pos++] = (byte) (~blockLeft >> 8);
                }
                byte value = x < 0 ? 0 : pixelAt(pixels, x, y, flags);
                png[pos++] = value;
                // Adler-32 over the uncompressed bytes, including the filter bytes; 65521 is the
                // largest prime below 65536.
                a = (a + (value & 0xFF)) % 65521;
                b = (b + a) % 65521;
                blockLeft--;
            }
        }
        ByteUtils.writeInt(png, pos, (b << 16) | a);
        pos = endChunk(png, pos + 4, idatLength);

        pos = startChunk(png, pos, "IEND", 0);
        endChunk(png, pos, 0);
        return Image.createImage(png, 0, png.length);
    }

    /** The source pixel shown at (x, y) of the turned image. */
    private static byte pixelAt(byte[][] pixels, int x, int y, int flags)
    {
        int height = pixels.length;
        int width = pixels[0].length;
        if ((flags & TURN_CW) != 0)
        {
            return pixels[height - 1 - x][y];
        }
        if ((flags & TURN_HALF) != 0)
        {
            return pixels[height - 1 - y][width - 1 - x];
        }
        if ((flags & TURN_CCW) != 0)
        {
            return pixels[x][width - 1 - y];
        }
        return pixels[y][x];
    }

    /** Writes the length and type; returns where the data goes. */
    private static int startChunk(byte[] png, int pos, String type, int length)
    {
        ByteUtils.writeInt(png, pos, length);
        for (int i = 0; i < 4; i++)
        {
            png[pos + 4 + i] = (byte) type.charAt(i);
        }
        return pos + 8;
    }

    /** Writes the CRC of type and data after the data; returns where the next chunk goes. */
    private static int endChunk(byte[] png, int dataEnd, int length)
    {
        // The CRC covers the type and data but not the length, hence the start at dataEnd - length
        // - 4.
        ByteUtils.writeInt(png, dataEnd, Crc32.checksum(png, dataEnd - length - 4, length + 4));
        return dataEnd + 4;
    }
}
