/*
 * Adds typed queries to a KB Connection. The constructor builds the connection through the static
 * connect, then runs init_api; any KBException from either step, or from extent, is rethrown
 * wrapped in a RuntimeException with the original as its cause. Each query method hands makeQuery
 * a fixed number followed by its arguments, in order.
 */
package eml.api;

import com.kb.client.Connection;
import com.kb.client.KBException;
import com.kb.client.Query;

import eml.biomonomerResidueKind;
import eml.biopolymerPartKind;
import eml.chemicalCompound;
import eml.chemicalReactionKind;
import eml.nonNegInt;
import eml.posInt;
import eml.proteinComplex;
import eml.top;

/** The connection to a KB of the eml ontology, as APIGen generates it:
    one query per predicate signature.  The KB's exceptions come out
    unchecked, as from APIGen's bytecode, which declares none. */
public class API extends Connection
{
	public API(String database)
	{
		super(connect(database));
		try
		{
			// Runs only after the superclass holds a live connection from connect.
			init_api();
		}
		catch (KBException e)
		{
			throw new RuntimeException(e);
		}
	}

	/* made before the constructor runs, as Java cannot catch around super(...) */
	static Connection connect(String database)
	{
		try
		{
			return new Connection(database);
		}
		catch (KBException e)
		{
			throw new RuntimeException(e);
		}
	}

	public Object[] extent(Class collection)
	{
		try
		{
			// Same result as Connection.extent; only the exception changes from checked to
			// unchecked.
			return super.extent(collection);
		}
		catch (KBException e)
		{
			throw new RuntimeException(e);
		}
	}

	public Query reactionKindReactant(chemicalReactionKind arg1, chemicalCompound arg2, posInt arg3)
	{
		return makeQuery(69, arg1, arg2, arg3);
	}

	public Query reactionKindProduct(chemicalReactionKind arg1, chemicalCompound arg2, posInt arg3)
	{
		return makeQuery(70, arg1, arg2, arg3);
	}

	/**
	 * The number 71 is also the one chemicalCompoundVar.reactionKindCatalyst_inv passes.
	 */
	public Query reactionKindCatalyst(chemicalReactionKind arg1, chemicalCompound arg2)
	{
		return makeQuery(71, arg1, arg2);
	}

	public Query reactionKindActivator(chemicalReactionKind arg1, chemicalCompound arg2)
	{
		return makeQuery(72, arg1, arg2);
	}

	public Query reactionKindInhibitor(chemicalReactionKind arg1, chemicalCompound arg2)
	{
		return makeQuery(73, arg1, arg2);
	}

	public Query nameString(top arg1, String arg2)
	{
		return makeQuery(58, arg1, arg2);
	}

	public Query biomonomerResidueCount(biopolymerPartKind arg1, biomonomerResidueKind arg2, nonNegInt arg3)
	{
		return makeQuery(67, arg1, arg2, arg3);
	}

	public Query dnaKind(top arg1)
	{
		return makeQuery(48, arg1);
	}

	public Query rnaKind(top arg1)
	{
		return makeQuery(49, arg1);
	}

	public Query proteinComplex(top arg1)
	{
		return makeQuery(52, arg1);
	}

	public Query proteinKind(top arg1)
	{
		return makeQuery(51, arg1);
	}

	public Query proteinComplexComposition(proteinComplex arg1, posInt arg2, posInt arg3)
	{
		return makeQuery(65, arg1, arg2, arg3);
	}
}
