package com.symantec.itools.javax.swing.borders;

/**
 * A stand-in for com.symantec.itools.javax.swing.borders.EtchedBorder
 * (Visual Cafe's runtime, which no registry serves), written from
 * com.kb.elsa.EnzymeFrame: an etched border made with no arguments.
 */
public class EtchedBorder extends javax.swing.border.EtchedBorder
{
	public EtchedBorder()
	{
	}
}
