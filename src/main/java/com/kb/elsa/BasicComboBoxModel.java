/*
 * Gives a project-named type to Swing's default combo box model and adds no behaviour.
 */
package com.kb.elsa;

import javax.swing.DefaultComboBoxModel;

public class BasicComboBoxModel extends DefaultComboBoxModel {}
