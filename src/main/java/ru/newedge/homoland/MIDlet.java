package ru.newedge.homoland;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

import unnamed.GameCanvas;
import unnamed.GameLoop;
import unnamed.GameManager;
import unnamed.Log;
import unnamed.MenuView;

/**
 * Starts the game: copies the SMS texts from the app properties, shows the canvas and runs the
 * loop.
 */
public class MIDlet extends javax.microedition.midlet.MIDlet
{
    private GameCanvas canvas;

    protected void startApp()
    {
        // startApp is called again after every resume; the canvas and the loop thread are made
        // only on the first call, and later calls only show the canvas again.
        if (canvas == null)
        {
            Log.init(this, false, Alert.FOREVER);

            // A property missing from the descriptor or manifest leaves its field null.
            MenuView.smsText = getAppProperty("SMS-Text");
            MenuView.smsNumber = getAppProperty("SMS-Number");
            MenuView.footerText = getAppProperty("SMS-Footer");
            MenuView.label1 = getAppProperty("SMS-Label-1");
            MenuView.label2 = getAppProperty("SMS-Label-2");
            MenuView.label3 = getAppProperty("SMS-Label-3");
            MenuView.value1 = getAppProperty("SMS-Value-1");
            MenuView.value2 = getAppProperty("SMS-Value-2");
            MenuView.value3 = getAppProperty("SMS-Value-3");
            MenuView.friendText = getAppProperty("SMS-Friend-Text");
            MenuView.smsPrefix = getAppProperty("SMS-Record-Prefix");
            MenuView.smsSuffix = getAppProperty("SMS-Record-Suffix");
            GameManager.blank = getAppProperty("SMS-Blank");

            canvas = new GameCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
            // Updates run on this thread, not on the UI thread that calls startApp.
            new Thread(new GameLoop(canvas)).start();
        }
        else
        {
            Display.getDisplay(this).setCurrent(canvas);
        }
    }

    protected void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
        canvas.saveGame();
        notifyDestroyed();
    }
}
