/*
 * Static helpers that read and write big-endian integers of one to four bytes at an offset in a
 * byte array. The caller must leave room for the full width; running past the end throws the
 * array's own ArrayIndexOutOfBoundsException.
 */
package unnamed;

public class ByteUtils
{

    public ByteUtils()
    {
    }

    public static int readUByte(byte[] data, int offset)
    {
        // Masking with 0xFF turns the signed byte into 0..255, so byte -1 reads as 255.
        return data[offset] & 0xFF;
    }

    public static int readUShort(byte[] data, int offset)
    {
        return (data[offset] & 0xFF) << 8 | data[offset + 1] & 0xFF;
    }

    public static int readInt(byte[] data, int offset)
    {
        // The result is signed: bytes FF FF FF FE give -2.
        return (data[offset] & 0xFF) << 24 | (data[offset + 1] & 0xFF) << 16 | (data[offset + 2] & 0xFF) << 8 | data[offset + 3] & 0xFF;
    }

    public static void writeShort(byte[] data, int offset, int value)
    {
        // Only the low 16 bits of value are stored, high byte first.
        data[offset] = (byte)(value >> 8);
        data[offset + 1] = (byte)value;
    }

    public static void writeUInt24(byte[] data, int offset, int value)
    {
        data[offset] = (byte)(value >> 16);
        data[offset + 1] = (byte)(value >> 8);
        data[offset + 2] = (byte)value;
    }

    public static void writeInt(byte[] data, int offset, int value)
    {
        data[offset] = (byte)(value >> 24);
        data[offset + 1] = (byte)(value >> 16);
        data[offset + 2] = (byte)(value >> 8);
        data[offset + 3] = (byte)value;
    }

}
