/*
 * Accessors of this ecSystemAttribute implementation each build a new enumeration object tied to
 * this instance, differing only in their first number; ecSuperClass1 returns values of this same
 * attribute type.
 */
package eml.var;

import eml.ecSystemAttribute;
import eml.enum_.ecSystemAttributeEnum;
import eml.enum_.posIntEnum;
import eml.enum_.stringEnum;

/** The implementation of ecSystemAttribute, as APIGen generates it. */
public class ecSystemAttributeVar extends topVar implements ecSystemAttribute
{
	public ecSystemAttributeVar()
	{
		super();
	}

	public ecSystemAttributeEnum ecSuperClass1()
	{
		return new ecSystemAttributeEnum(this, 77, 18, null, null);
	}

	public posIntEnum ecSystemAttributeSerialNumber()
	{
		return new posIntEnum(this, 78, 18, null, null);
	}

	public stringEnum ecSystemAttributeName()
	{
		return new stringEnum(this, 79, 18, null, null);
	}
}
