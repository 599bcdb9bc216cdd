package com.kb.logic.util;

import com.kb.graph.GraphUtils;
import com.kb.graph.Vertex;
import com.kb.logic.ConstSymbol;
import com.kb.logic.Expression;
import com.kb.logic.Literal;
import com.kb.logic.LogicError;
import com.kb.logic.Term;
import com.kb.logic.Type;
import com.kb.util.ArrayUtils;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A record of what objects classify to another.
 * Used to quickly determine what objects fall under type T or what
 * types an object classifies under.
 * Manages its own Graph without exposing internals.
 */
public class IsaTable implements Serializable
{
    private TypeHierarchy the_th;
    private AdjListStructLG the_ig;
    
    
    public IsaTable(TypeHierarchy th)
    {
        this(th, 1000);
    }

    /**
     * Preserves a reference to the TypeHierarchy
     * and instantiates its own graph.
     */    
    public IsaTable(TypeHierarchy the_th, int size)
    {
        this.the_th = the_th;
        // The first argument comes from the hierarchy's sizeOfV(); the second is the size given,
        // 1000 by default.
        the_ig = new AdjListStructLG(the_th.sizeOfV(), size);
    }

    
    /**
     * Add an ISA classification to this ISA Table.
     * Applies the arg1 (obj) and arg2 (supertype) to
     * addIsa(Term, Term, Literal).
     * The given Literal will be the label on the edge of the
     * created Vertices in the Graph.
     */
    public void addIsa(Literal isa)
    {
        // Only ground literals are accepted; argument 1 is the object and argument 2 its
        // supertype.
        if(!isa.isGround())
        {
            throw new LogicError("lit is not ground: "+isa);
        }
        addIsa(isa.arg(1), isa.arg(2), isa);
    }

    /**
     * To add the objects into the graph.
     * If either object has already been added,
     * this will fetch the existing vertex for that isaTerm
     * (rather than create a new one).
     * Will then add an isa edge between isaTerm and superType
     * vertices (label on edge is isa).
     *
     */
    public void addIsa(Term isaTerm, Term superType, Literal isa)
    {
        // Adding a term that is already present returns its existing vertex, so repeated isas
        // share one vertex per term.
        Vertex o = the_ig.addVertex(isaTerm);
        Vertex p = the_ig.addVertex(superType);
        the_ig.addLEdge(o, p, isa);
    }

    public boolean isa(Term isaTerm, Term superType)
    {
        // Checks against the full closure, so an object recorded under a type also isa every
        // supertype of that type.
        return ArrayUtils.contains(allIsas(isaTerm), superType);
    }

    public Term[] immediateIsas(Term isaTerm)
    {
        Vertex v = the_ig.getVertex(isaTerm);
        // Returns null rather than an empty array for a term that was never added.
        if(v == null)
        {
            return null;
        }

        Vertex[] isas = the_ig.getAdjs(v);

        Term[] r = new Term[isas.length];

        for(int i=0; i < r.length; i++)
        {
            r[i] = (Term)(isas[i].getLabel());
        }
        return r;        
    }

    public Term[] allIsas(Term isaTerm)
    {
        Term[] immediateIsasRel = immediateIsas(isaTerm);
        if(immediateIsasRel == null)
        {
            return null;
        }

        // The Hashtable is a set that drops supertypes reached through more than one immediate
        // type; the capacity is only a sizing hint.
        Hashtable results = new Hashtable(immediateIsasRel.length * 10);
        for(int i=0; i < immediateIsasRel.length; i++)
        {
            // don't care about the values.. put relations in for key and value.
            results.put(immediateIsasRel[i], immediateIsasRel[i]);
        }


        for(int i=0; i < immediateIsasRel.length; i++)
        {
            // Each immediate isa is cast to Type, so a non-Type target throws ClassCastException
            // here.
            Type[] supers = the_th.allSupers((Type)(immediateIsasRel[i]));
            if(supers != null)
            {
                for(int k=0; k < supers.length; k++)
                {
                    results.put(supers[k], supers[k]);
                }
            }
        }

        Term[] distil = new Term[results.size()];

        int i=0;
        // Order follows the Hashtable's key enumeration, not insertion order.
        for(Enumeration e = results.keys(); e.hasMoreElements(); i++)
        {
            distil[i] = (Term)(e.nextElement());
        }
        return distil;
    }

    public Term[] allExtent(Term superType)
    {
        Term[] immediateExtRel = immediateExtent(superType);
        // With no subtypes, the immediate extent is returned as is and may be null; otherwise an
        // array is returned, possibly empty.
        Type[] immSubs = the_th.allSubs((Type)superType);
        if(immSubs == null)
        {
            return (immediateExtRel);
        }

        Hashtable results = new Hashtable();
        if(immediateExtRel != null)
        {
            for(int i=0; i < immediateExtRel.length; i++)
            {
                results.put(immediateExtRel[i], immediateExtRel[i]);
            }
        }

        for(int i=0; i < immSubs.length; i++)
        {
            Term[] ext;
            if((ext = immediateExtent(immSubs[i])) != null)
            {
                for(int k=0; k < ext.length; k++)
                {
                    results.put(ext[k], ext[k]);
                }
            }
        }

        Term[] extarr = new Term[results.size()];
        int i=0;
        for(Enumeration e = results.keys(); e.hasMoreElements(); i++)
        {
            extarr[i] = (Term)(e.nextElement());
        }
        return extarr;
    }


    public Term[] immediateExtent(Term superType)
    {
        Vertex v = the_ig.getVertex(superType);
        if(v == null)
        {
            return null;
        }
        // The in-vertices are the objects with an isa edge into this type, that is, its direct
        // members.
        Vertex[] in = the_ig.getInVertices(v);

        Term[] r = new Term[in.length];
        for(int i=0; i < r.length; i++)
        {
            r[i] = (Term)(in[i].getLabel());
        }

        return r;
    }

    /**
     * Remove an entry from this IsaTable.
     * A Term may be registered as having a subtype classification twice.
     * This will remove all (no matter how many) relations of the
     * given term and its type (which may be none if Term has not
     * been so recorded).
     */
    public void remove(Term o)
    {
        Vertex v = the_ig.getVertex(o);
        if(v == null)
        {
            return;
        }
        // Removing the vertex drops all of its isa edges at once, however many were recorded.
        the_ig.removeVertex(v);
    }


    public TypeHierarchy getTH()
    {
        return the_th;
    }
    
    public void clear()
    {
        the_ig.clear();
    }

    public void printGraph()
    {
        GraphUtils.printGraph(the_ig);
    }

    public void replaceCS(ConstSymbol old_cs, ConstSymbol new_cs)
    {
        for(Enumeration v_enum = the_ig.vertices(); v_enum.hasMoreElements(); )
        {
            Vertex v = (Vertex)v_enum.nextElement();
            // A vertex labelled with the old symbol is relabelled; any other Expression label gets
            // the symbol replaced inside it.
            if(v.getLabel().equals(old_cs))
            {
                v.setLabel(new_cs);
            }
            else
            {
                if(v.getLabel() instanceof Expression)
                    ((Expression)(v.getLabel())).replaceCS(old_cs, new_cs);
            }
        }
    }

    public String toString()
    {
        return the_ig.toString();
    }
        
    public void reindex()
    {
        the_ig.reindex();
    }
        
}// IsaTable
