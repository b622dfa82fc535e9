/*
 * Stand-in for the phone's Nokia UI API: a Canvas that takes the whole screen,
 * with no title or command bar over it.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas
{
	protected FullCanvas()
	{
		setFullScreenMode( true );
	}
}
