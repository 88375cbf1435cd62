package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextWrapper
{
    
    private TextWrapper()
    {
    }

    /**
     * Breaks only at spaces.
     */
    public static String[] wrapText(String text, Font font, int width)
    {
        return wrapText(text, font, width, false);
    }
    
    public static String[] wrapText(String text, Font font, int width, boolean breakAnywhere)
    {        
        /*
            Splits the text at newlines, then cuts every paragraph into lines
            that fit in the given width. Unless breakAnywhere is set, lines are
            broken at spaces. Returns null if no lines were produced.
        */
                
        String[] wrapped = null;
        // The line width guess from the previous line is reused as the start for the next.
        int lastSpace, nextSpace;

        /** how many characters best fit on a line; carried over from line to line */
        int lineLength = maxCharsForWidth(font, width);

        /** break given text into lines (separated by newline character) */
        String[] segments = splitLines(text);
        
        Vector lines = new Vector();

        for (int j = 0; j < segments.length; ++j)
        {
            String orgText = segments[j];            
            int origLength = orgText.length();                 
            int origCurrentFrom = 0;            

            boolean doneLine = true;

            if (origLength > 0)
            {
                doneLine = false;
            }
            else
            {
                lines.addElement("");
            }
         
            while (!doneLine)
            {               
                /** break loop if done with this paragraph */            
                if(origCurrentFrom >= origLength)
                {
                    doneLine = true;
                    continue;
                }
                
                // Shortening here also carries into later lines, where the grow loop restores it.
                if ((origCurrentFrom + lineLength) > origLength)
                {                                  
                    lineLength = origLength - origCurrentFrom;
                }                    
               
                String line = orgText.substring(origCurrentFrom, origCurrentFrom + lineLength);

                /** grow the line while it is narrower than the width */
                while (font.stringWidth(line) < width - 1 && origCurrentFrom + lineLength < origLength)
                {
                    ++lineLength;
                    line = orgText.substring(origCurrentFrom, origCurrentFrom + lineLength);
                }

                /** then trim it until it fits */
                while (font.stringWidth(line) >= width)
                {
                    --lineLength;
                    line = orgText.substring(origCurrentFrom, origCurrentFrom + lineLength);
                }
                     
                /** if we are not at the end of text, search for a good breaking point like a space */
                if((origCurrentFrom + lineLength) < origLength)
                {
                    /** take the next character after this substring
                     * if it is a space, then substring is perfect */
                    char nextCharAtEndOfLine = orgText.charAt(origCurrentFrom + lineLength);             
                
                    if((nextCharAtEndOfLine == ' '))
                    {                        
                        // Skips the space so the next line does not start with it.
                        origCurrentFrom = origCurrentFrom + lineLength + 1;
                    }
                    else
                    {                        
                        /** unless breaking anywhere is allowed, we need to search for white spaces */
                        if(breakAnywhere)
                        {
                            /** start on next substring */
                            origCurrentFrom += lineLength;
                        }
                        else
                        {

                        lastSpace = line.lastIndexOf(' ');
                        // A space at index 0 counts as none, avoiding an empty line.
                        if (lastSpace < 1)
                        {                      
                            /** no space to break at, so take the whole word */
                            nextSpace = orgText.indexOf(' ', origCurrentFrom + lineLength);
                            if(nextSpace == -1)
                            {                              
                                // An unbreakable last word is taken whole, even if wider than the
                                // width.
                                line = orgText.substring(origCurrentFrom, origLength);
                                doneLine = true;
                            }
                            else
                            {                            
                                line = orgText.substring(origCurrentFrom, nextSpace);
                                origCurrentFrom = nextSpace + 1;
                            }
                        }
                        else
                        {                         
                            line = orgText.substring(origCurrentFrom, origCurrentFrom + lastSpace);
                            origCurrentFrom = origCurrentFrom + lastSpace + 1;
                        }
                        }
                    }
                }             
                else
                {                                
                    doneLine = true;
                }
                
                lines.addElement(line);
            }
        }
        
        int size = lines.size();
        if (size > 0)
        {
            wrapped = new String[size];
            for (int i = 0; i < size; ++i)
            {
                wrapped[i] = (String) lines.elementAt(i);
            }
        }       
        
        // Null when text produced no lines.
        return wrapped;
    } 
    
    /**
     * returns the maximum number of characters of the specified font
     * will fit in the given width
     */
private static int maxCharsForWidth(Font font, int width)
{    
    // Counts how many "a" characters fit; e.g. if 5 fit below width, the loop stops at 6 and
    // returns 5.
    int numChars = 2;
    String str = "aa";
    while (font.stringWidth(str) < width)
    {
        ++numChars;
        str += "a";
    }
    return (numChars - 1);
    }

    /**
     * Returns a list of strings, breaking the given text at newline ("\n") characters.
     */
    private static String[] splitLines(String text)
    {        
        int newLineIndex = -1;
        int lastSearchIndex = 0;
        Vector lines = new Vector();

        /** get the 'broken' text */
        newLineIndex = text.indexOf('\n');
        while (newLineIndex >= 0)
        {
            String line = text.substring(lastSearchIndex, newLineIndex);
            if (line == null)
            {
                line = "";
            }
            lines.addElement(line);
            lastSearchIndex = newLineIndex + 1;            
            newLineIndex = text.indexOf('\n', lastSearchIndex);
        }
        
        // The part after the last newline is always added, so "a\n" gives two entries.
        lines.addElement(text.substring(lastSearchIndex, text.length()));

        int size = lines.size();
        String[] wrapped = new String[size];
        for (int i = 0; i < size; ++i)
        {
            wrapped[i] = (String) lines.elementAt(i);
        }

        return wrapped;
    }    
    
}
