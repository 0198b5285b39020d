/*
 * Stand-in for Nokia's com.nokia.mid.ui.FullCanvas, which no package registry serves:
 * a plain MIDP 2.0 Canvas that turns full-screen mode on in its constructor, nothing more.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
