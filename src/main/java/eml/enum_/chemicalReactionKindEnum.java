package eml.enum_;

import com.kb.client.KBException;
import com.kb.client.KBObject;
import com.kb.client.ObjQuery;

import eml.chemicalReactionKind;

/** The answers of a query for chemicalReactionKind, as APIGen generates it;
    the KB's exceptions come out unchecked. */
public class chemicalReactionKindEnum extends ObjQuery
{
	public chemicalReactionKindEnum(KBObject me, int pred, int binding, Object other1, Object other2)
	{
		super(me, pred, binding, 13, other1, other2);
	}

	public chemicalReactionKind next()
	{
		try
		{
			return (chemicalReactionKind)nextElement();
		}
		catch (KBException e)
		{
			throw new RuntimeException(e);
		}
	}

	public chemicalReactionKind[] getAll()
	{
		try
		{
			return (chemicalReactionKind[])getAllElements();
		}
		catch (KBException e)
		{
			throw new RuntimeException(e);
		}
	}
}
