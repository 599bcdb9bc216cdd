/*
 * Adds Window-menu arrangements to a desktop pane: cascading, tiling, closing and iconifying its
 * internal frames. Each method reads the current frames from getAllFrames, and the two layouts
 * skip iconified frames.
 */
package com.kb.elsa;

import java.beans.PropertyVetoException;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

/**
 * The desktop of KBElsa, with the arrangements of its Window menu.
 */
public class Desktop extends JDesktopPane
{
	/**
	 * Pixel step by which each cascaded frame is shifted right and down from the one before.
	 */
	static final int offset = 25;

	/** Arranges the frames so that they overlap */
	public void cascade()
	{
		JInternalFrame[] frames = getAllFrames();
		int x = 0, y = 0;
		// The loop walks from the last frame to the first and brings each to front, so the frame
		// at index 0 ends on top at the deepest offset.
		for (int i = frames.length - 1; i >= 0; i--)
		{
			if (frames[i].isIcon())
				continue;
			frames[i].setLocation(x, y);
			frames[i].moveToFront();
			x += offset;
			y += offset;
			// Returns to the top-left corner once the next step would pass the bottom edge, so
			// later frames restart the cascade.
			if (y + offset > getHeight())
				x = y = 0;
		}
	}

	/** Arranges the frames as non-overlapping tiles */
	public void tile()
	{
		JInternalFrame[] frames = getAllFrames();
		int n = 0;
		for (int i = 0; i < frames.length; i++)
			if (!frames[i].isIcon())
				n++;
		if (n == 0)
			return;
		// For example, n=5 gives cols=ceil(2.24)=3 and rows=(5+2)/3=2. Frames fill row by row, and
		// k counts only non-iconified frames.
		int cols = (int)Math.ceil(Math.sqrt(n));
		int rows = (n + cols - 1) / cols;
		int w = getWidth() / cols, h = getHeight() / rows;
		for (int i = 0, k = 0; i < frames.length; i++)
		{
			if (frames[i].isIcon())
				continue;
			frames[i].setBounds((k % cols) * w, (k / cols) * h, w, h);
			k++;
		}
	}

	public void closeAll()
	{
		JInternalFrame[] frames = getAllFrames();
		for (int i = 0; i < frames.length; i++)
		{
			frames[i].setVisible(false);
			frames[i].dispose();
		}
	}

	public void iconifyAll()
	{
		JInternalFrame[] frames = getAllFrames();
		for (int i = 0; i < frames.length; i++)
		{
			try
			{
				// Frames that cannot be iconified are left as they are, and a vetoed change is
				// ignored so the loop goes on.
				if (frames[i].isIconifiable())
					frames[i].setIcon(true);
			}
			catch (PropertyVetoException e)
			{
			}
		}
	}
}
