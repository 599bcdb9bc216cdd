package com.kb.graph.gui;

import java.io.Serializable;

/**
 * a subsriber for the listener pattern for
 * graphs as displayed in a textified tree structure
 */

public interface GraphListener extends Serializable{
	/**
	 * a command to react to
	 */
	public void graphActionPerformed(GraphAction a);
}
