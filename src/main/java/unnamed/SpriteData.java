/*
 * Parses one sprite entry from a stream. The layout is a width byte, a signed user-data length
 * byte, that many bytes of tagged commands, then height rows of width pixel bytes. Every field is
 * reset first, so a failed read leaves the defaults. Any exception is logged rather than thrown,
 * which can leave pixels null.
 */
package unnamed;

import java.io.DataInputStream;

public class SpriteData
{   
    public byte[][] pixels;        
    public byte[] rawData;       
    public int width, height;
    public int paletteIndex;    
    public int offsetX, offsetY;   
    public byte mode;                       
    public int frameStart, frameEnd;    
    public int dataPosition;              

    public void read(DataInputStream dis, int frameSize)
    {
        pixels = null;
        rawData = null;
        width = 0; height = 0;

        paletteIndex = -1;
        offsetX = 0; offsetY = 0;
        mode = 0;
        frameStart = -1; frameEnd = -1;
        dataPosition = -1;

        try
        {
            width = dis.readUnsignedByte();
                         
            // The length is signed. A value of 128 or more reads negative and is treated as no
            // user data, and the Math.max below counts it as zero.
            byte ud = dis.readByte();                  
            if(ud > 0)
            {                                                 
                rawData = new byte[ud];
                dis.readFully(rawData);
                // Each command advances uIndex past its own operands. An unknown command byte
                // consumes only itself.
                for(int uIndex = 0; uIndex < ud; )
                {                                              
                    // each user data entry starts with a command byte
                    switch (rawData[uIndex++])
                    {
                        case 0: // palette index
                            paletteIndex = ByteUtils.readUByte(rawData, uIndex++);
                            break;
                        case 1: // offset
                            // Offsets are 4-byte big-endian signed values.
                            offsetX = ByteUtils.readInt(rawData, uIndex);
                            uIndex += 4;
                            offsetY = ByteUtils.readInt(rawData, uIndex);
                            uIndex += 4;
                            // mode records whether command 1 or 2 set the offsets, whichever came
                            // last.
                            mode = 1;
                            break;
                        case 2: // animation offset
                            offsetX = ByteUtils.readInt(rawData, uIndex);
                            uIndex += 4;
                            offsetY = ByteUtils.readInt(rawData, uIndex);
                            uIndex += 4;
                            mode = 2;
                            break;
                        case 3: // frame range
                            frameStart = ByteUtils.readInt(rawData, uIndex);
                            uIndex += 4;                    
                            frameEnd = ByteUtils.readInt(rawData, uIndex);
                            uIndex += 4;
                            break;
                        case 4: // height
                            height = ByteUtils.readUByte(rawData, uIndex++);
                            break;
                        case 5: // rest of the user data is raw data
                            // dataPosition is an index into rawData, just past the command 5 byte.
                            dataPosition = uIndex;
                            uIndex = ud;
                            break;
                    }
                }                              
            }                                                       

            if(height == 0)
            {
                // With no height in the user data and no frame size, the read fails; the exception
                // is caught below and pixels stays null.
                if(frameSize <= 0)
                    throw new Exception("length not specified and no height in user data!");
                // Total minus the width byte, the length byte and the user data, divided into
                // rows; e.g. frameSize 50, ud 0, width 8 gives (50-1-1)/8 = 6 rows.
                height = (frameSize - 2 - Math.max(ud, 0)) / width;
            }

            // One readFully per row fills exactly width bytes.
            pixels = new byte[height][width];         
            for(int y = 0; y < height; ++y)
                dis.readFully(pixels[y]);
        }
        catch(Exception e)
        {
            Log.showError("error reading image - " + e);
        }
    }    
}
