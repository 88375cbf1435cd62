package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Holds the texts loaded from a resource file
 */
public class Strings {

    /**
     * Sized to the fixed 47 texts that loadStrings requires.
     */
    public static String[] strings = new String[47];

    /**
     * Loads the strings from a resource holding two UTF fields: first all
     * texts joined together, then one char per text giving its length.
     */
    public static void loadStrings(String filename) throws IOException {
        InputStream is = strings.getClass().getResourceAsStream(filename);
        
        if (is == null) {
            throw new IOException(filename + ": File not found");
        }
        
        DataInputStream dis = new DataInputStream(is);
        String texts;
        String lengths;

        try {
            texts = dis.readUTF(); 
            lengths = dis.readUTF();
        }
        finally { 
            dis.close();
        }
        
        int stringCount = lengths.length();
        // The count is the number of chars in the second field, one per text.
        if (stringCount != 47) {
            throw new IOException("Wrong string count: " + stringCount);
        }

        int chunkStart = 0;
        for (int i = 0; i < 47; i++) {
            // Each length char is used as an unsigned 0 to 65535 offset; example: lengths 3 and 5
            // take texts[0..3] and texts[3..8].
            int chunkSize = (lengths.charAt(i) & 0xFFFF);
            Strings.strings[i] = texts.substring(chunkStart, chunkStart + chunkSize);
            chunkStart += chunkSize;
        }
    }
}
