/*
 * Stand-in for the phone's Nokia UI API, which no registry serves here: a Canvas that takes the
 * whole screen, as Game expects of its base class.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
