package com.kb.util.gui;

import java.io.File;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * file chooser filter that shows directories and the files
 * with one of the given extensions (given without the dot,
 * compared ignoring case).
 */
public class FileFilterExt extends FileFilter
{
	private FileNameExtensionFilter the_filter;

	public FileFilterExt(String ext, String desc)
	{
		this(new String[] { ext }, desc);
	}

	public FileFilterExt(String[] exts, String desc)
	{
		the_filter = new FileNameExtensionFilter(desc, exts);
	}

	public boolean accept(File f)
	{
		return the_filter.accept(f);
	}

	public String getDescription()
	{
		return the_filter.getDescription();
	}
}
