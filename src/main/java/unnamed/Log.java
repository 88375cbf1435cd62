package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Configurable logging for debug output and error alerts
 */
public final class Log {
    /** Prevent instantiation */
    private Log() {
    } 

    /** MIDlet on which error alerts are shown */
    private static MIDlet midlet = null;      
    private static boolean debugEnabled = false;
    private static int timeoutMs;

    /** 
     * Configures logging.
     *
     * @param midlet base MIDlet for error alerts; with null, errors
     *   are thrown as RuntimeException when debug output is off
     * @param debugEnabled set true to print messages to console
     * @param timeoutMs number of milliseconds for alerts to be shown;
     *   use Alert.FOREVER to have user click a button
     */
    public static void init(
        MIDlet midlet,         
        boolean  debugEnabled,
        int      timeoutMs) {
        Log.midlet = midlet; 
        Log.debugEnabled = debugEnabled;
        Log.timeoutMs = timeoutMs;
    }

    public static void showError(String message) {
        // With debug on, errors are only printed and never shown or thrown.
        if (Log.debugEnabled) {
            System.out.println(message);
        } else {
            if (Log.midlet == null) {
                // With debug off and no MIDlet to show an alert on, the error becomes an unchecked
                // exception.
                throw new RuntimeException(message);
            }

            Alert error = new Alert("Error!", message, null, null);
            // Alert.FOREVER keeps the alert until the user dismisses it.
            error.setTimeout(timeoutMs);
            Display.getDisplay(midlet).setCurrent(error);
        }
    }

    /** Prints the message only when debug output is enabled */
    public static void logDebug(String message) {
        if (Log.debugEnabled) {
            System.out.println(message);
        }        
    }
}
