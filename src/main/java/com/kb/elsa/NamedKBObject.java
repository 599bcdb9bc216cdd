/*
 * Pairs any object with a display name so it can be shown and sorted by that name. toString
 * returns the name and compareTo orders by name alone, while equals and hashCode depend only on
 * the wrapped object.
 */
package com.kb.elsa;

public class NamedKBObject implements Comparable {

	public NamedKBObject() {
	}

	public NamedKBObject(final Object object, final String name) {
		this.object = object;
		this.name = name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public void setObject(final Object object) {
		this.object = object;
	}

	public Object getObject() {
		return this.object;
	}

	@Override
	public boolean equals(final Object other) {
		if (other instanceof NamedKBObject) {
			final NamedKBObject n = (NamedKBObject) other;
			return this.object.equals(n.object);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return this.object.hashCode();
	}

	@Override
	public String toString() {
		return this.name;
	}

	/**
	 * The name starts as an empty string, so toString and compareTo work on an instance made with
	 * the no-argument constructor.
	 */
	protected String name = "";
	protected Object object = null;

	public int compareTo(final Object other) {
		// An argument that is not a NamedKBObject makes this cast throw ClassCastException.
		final NamedKBObject otherObject = (NamedKBObject) other;
		return this.name.compareTo(otherObject.name);
	}
}
