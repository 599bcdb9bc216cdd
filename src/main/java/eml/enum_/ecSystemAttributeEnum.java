package eml.enum_;

import com.kb.client.KBException;
import com.kb.client.KBObject;
import com.kb.client.ObjQuery;

import eml.ecSystemAttribute;

/** The answers of a query for ecSystemAttribute, as APIGen generates it;
    the KB's exceptions come out unchecked. */
public class ecSystemAttributeEnum extends ObjQuery
{
	public ecSystemAttributeEnum(KBObject me, int pred, int binding, Object other1, Object other2)
	{
		super(me, pred, binding, 15, other1, other2);
	}

	public ecSystemAttribute next()
	{
		try
		{
			return (ecSystemAttribute)nextElement();
		}
		catch (KBException e)
		{
			throw new RuntimeException(e);
		}
	}

	public ecSystemAttribute[] getAll()
	{
		try
		{
			return (ecSystemAttribute[])getAllElements();
		}
		catch (KBException e)
		{
			throw new RuntimeException(e);
		}
	}
}
