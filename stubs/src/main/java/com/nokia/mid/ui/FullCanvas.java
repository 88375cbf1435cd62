/*
 * Stand-in for the Nokia UI API's FullCanvas, which a Nokia phone provides: a Canvas that takes
 * the whole screen. It goes on the emulator's class path, never into the game JAR.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
