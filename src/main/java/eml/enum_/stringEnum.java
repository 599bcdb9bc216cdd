package eml.enum_;

import com.kb.client.KBException;
import com.kb.client.KBObject;
import com.kb.client.ObjQuery;

import eml.string;

/** The answers of a query for string, as APIGen generates it;
    the KB's exceptions come out unchecked. */
public class stringEnum extends ObjQuery
{
	public stringEnum(KBObject me, int pred, int binding, Object other1, Object other2)
	{
		super(me, pred, binding, 0, other1, other2);
	}

	public string next()
	{
		try
		{
			return (string)nextElement();
		}
		catch (KBException e)
		{
			throw new RuntimeException(e);
		}
	}

	public string[] getAll()
	{
		try
		{
			return (string[])getAllElements();
		}
		catch (KBException e)
		{
			throw new RuntimeException(e);
		}
	}
}
