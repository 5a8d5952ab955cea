// Stand-in for the porting library's KeyMap (com.chen.javax.lcdui.map), which can't be had:
// the Canvas that GameCanvas extends, with only what GameCanvas uses.
package com.chen.javax.lcdui.map;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class KeyMap extends Canvas {

	public KeyMap() {
	}

	protected final void paint(Graphics g) {
		PAINT(g);
	}

	protected abstract void PAINT(Graphics g);

	protected final void pointerPressed(int x, int y) {
		pOinterPressed(x, y);
	}

	protected final void pointerReleased(int x, int y) {
		pOinterReleased(x, y);
	}

	protected void pOinterPressed(int x, int y) {
	}

	protected void pOinterReleased(int x, int y) {
	}
}
