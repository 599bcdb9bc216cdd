package eml.enum_;

import com.kb.client.KBException;
import com.kb.client.KBObject;
import com.kb.client.ObjQuery;

import eml.organismKind;

/** The answers of a query for organismKind, as APIGen generates it;
    the KB's exceptions come out unchecked. */
public class organismKindEnum extends ObjQuery
{
	public organismKindEnum(KBObject me, int pred, int binding, Object other1, Object other2)
	{
		super(me, pred, binding, 16, other1, other2);
	}

	public organismKind next()
	{
		try
		{
			return (organismKind)nextElement();
		}
		catch (KBException e)
		{
			throw new RuntimeException(e);
		}
	}

	public organismKind[] getAll()
	{
		try
		{
			return (organismKind[])getAllElements();
		}
		catch (KBException e)
		{
			throw new RuntimeException(e);
		}
	}
}
