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
		return new ecSystemAttributeEnum(this, 74, 18, null, null);
	}

	public posIntEnum ecSystemAttributeSerialNumber()
	{
		return new posIntEnum(this, 75, 18, null, null);
	}

	public stringEnum ecSystemAttributeName()
	{
		return new stringEnum(this, 76, 18, null, null);
	}
}
