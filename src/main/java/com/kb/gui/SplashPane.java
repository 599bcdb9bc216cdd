/*
 * Shows a borderless, centred window as soon as it is built, with either a given content pane or a
 * default one. The default is a "Loading..." label under the splash.gif icon, white on black,
 * framed by raised bevel, etched and padding borders.
 */
package com.kb.gui;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * Displays a splash pane on screen
 */
public class SplashPane extends JWindow{

	//-----------
	// fields
	//-----------

	public static final String defaultImage = "splash.gif";
	//-----------
	// ctors
	//-----------

	public static void main(String[] args){
		new SplashPane();
	}

	public SplashPane(){
		this(null);
	}

	public SplashPane(JComponent cp){
		// A null pane selects makeDefaultPane; any other component is used unchanged.
		setContentPane((cp == null) ? makeDefaultPane() : cp);
		// pack runs before Util.center so the window is centred at its final size.
		pack();
		Util.center(this);
		show(); // deprecated!
	}

	private JComponent makeDefaultPane(){
		JPanel p = new JPanel(new BorderLayout());
		JLabel l = new JLabel("Loading...", new ImageIconKBI(defaultImage),
													SwingConstants.CENTER);
		l.setHorizontalTextPosition(SwingConstants.CENTER);
		l.setVerticalTextPosition(SwingConstants.BOTTOM);
		l.setOpaque(true);
		l.setForeground(Color.white);
		l.setBackground(Color.black);
		Border b1 = BorderFactory.createRaisedBevelBorder();
		// The empty border adds a 5-pixel margin on the top and left and 6 on the bottom and
		// right, inside the bevel and etched borders.
		Border b2 = BorderFactory.createEmptyBorder(5, 5, 6, 6);
		p.setBorder(BorderFactory.createCompoundBorder
								(BorderFactory.createCompoundBorder
								 (b1, BorderFactory.createEtchedBorder()), b2));
																 
		p.add("Center", l);
		return p;
	}
}
