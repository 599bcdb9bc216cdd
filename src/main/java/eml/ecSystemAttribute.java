package eml;

import eml.enum_.ecSystemAttributeEnum;
import eml.enum_.posIntEnum;
import eml.enum_.stringEnum;

/** The collection ecSystemAttribute, as APIGen generates it. */
public interface ecSystemAttribute extends top
{
	int collection_id = 15;

	ecSystemAttributeEnum ecSuperClass1();

	posIntEnum ecSystemAttributeSerialNumber();

	stringEnum ecSystemAttributeName();
}
