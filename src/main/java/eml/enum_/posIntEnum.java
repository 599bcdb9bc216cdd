package eml.enum_;

import com.kb.client.KBException;
import com.kb.client.KBObject;
import com.kb.client.ObjQuery;

import eml.posInt;

/** The answers of a query for posInt, as APIGen generates it;
    the KB's exceptions come out unchecked. */
public class posIntEnum extends ObjQuery
{
	public posIntEnum(KBObject me, int pred, int binding, Object other1, Object other2)
	{
		super(me, pred, binding, 3, other1, other2);
	}

	public posInt next()
	{
		try
		{
			return (posInt)nextElement();
		}
		catch (KBException e)
		{
			throw new RuntimeException(e);
		}
	}

	public posInt[] getAll()
	{
		try
		{
			return (posInt[])getAllElements();
		}
		catch (KBException e)
		{
			throw new RuntimeException(e);
		}
	}
}
