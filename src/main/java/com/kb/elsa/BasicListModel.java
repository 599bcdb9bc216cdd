/*
 * Gives a project-named type to Swing's default list model and adds no behaviour.
 */
package com.kb.elsa;

import javax.swing.DefaultListModel;

public class BasicListModel extends DefaultListModel {}
