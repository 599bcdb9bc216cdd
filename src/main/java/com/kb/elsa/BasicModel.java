/*
 * A second empty subclass of Swing's default list model, which behaves exactly like the plain one.
 */
package com.kb.elsa;

import javax.swing.DefaultListModel;

public class BasicModel extends DefaultListModel {}
