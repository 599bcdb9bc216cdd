package com.kb.logic.util;

import com.kb.logic.Function;
import com.kb.logic.LogicError;
import com.kb.logic.Predicate;
import com.kb.util.io.Misc;

import java.io.Reader;
import java.io.StreamTokenizer;

/**
 *  Reads functors from an external source.  Only reads functor names and arities.
 *  E.g. cat/1, animal/1, and walks_on_four_legs/1.
 *  Can read in <tt>LogicToker</tt> fashion.
 *  Very simple implementation.
 */

public class FunctDescReader
{
    protected Reader the_reader;
    protected LogicTokenizer toker;
    
    /**
     * Should not attempt to build a FunctDescReader with a null Reader.
     */
    public FunctDescReader(Reader r)
    {
        the_reader = r;
        toker = new LogicTokenizer(the_reader);
    }
    
    /**
     * Closes the reader when the object is garbage collected, in case close() was never called.
     */
    protected void finalize()
    {
        close();
    }
    
    public void close()
    {
        if(the_reader != null)
        {
            Misc.close(the_reader);
        }
    }
    
    /**
     * returns <tt>null</tt> if no more preds to read.
     */
    public Predicate readPredicateDesc()
    {
        // o[0] is the functor name and o[1] its arity as an Integer.
        Object[] o = readFunctorDesc();
        if(o == null)
        {
            return null;
        }
        
        int a = ((Integer)(o[1])).intValue();
        // An arity written as -1 is passed on as -100, the value used here for "arity not needed".
        if(a == -1)
        {
            // arity not needed
            a = -100;
        }
        
        return new Predicate((String)(o[0]), a);
    }
    
    /**
     * returns <tt>null</tt> if no more funcs to read.
     */
    public Function readFunctionDesc()
    {
        Object[] o = readFunctorDesc();
        if(o == null)
        {
            return null;
        }
        
        int a = ((Integer)(o[1])).intValue();
        if(a == -1)
        {
            // arity not needed
            a = -100;
        }
        
        return new Function((String)(o[0]), a);
    }
    
    /**
     * returns <tt>null</tt> if no more functor descriptions.
     */
    protected Object[] readFunctorDesc()
    {
        String f = readFunctor();
        if(f == null)
        {
            return null;
        }
        
        // A name must be followed by '/'; anything else is a LogicError carrying the line number.
        int c = toker.nextToken();
        if(c != '/')
        {
            throw new LogicError("line "+toker.lineno()+": expected '/'");
        }
        Integer a = new Integer(readArity());
        return new Object[]{f, a};
    }
    
    protected int readArity()
    {
        int c = toker.nextToken();
        if(c != StreamTokenizer.TT_NUMBER)
        {
            throw new LogicError("line "+toker.lineno()+
                               ": expected int for arity: "
                               + (char)c);
        }
        
        // nval is a double, so the cast drops any fraction: 2.7 is read as arity 2.
        return (int)toker.nval;
    }
    
    /**
     * returns <tt>null</tt> if no more functors can be read.
     */
    protected String readFunctor()
    {
        int c = toker.nextToken();
        
        // End of input before a name is the normal end and yields null; end of input after a name
        // or '/' is an error.
        if(c == StreamTokenizer.TT_EOF)
        {
            return null;
        }
        
        // -510: single-quoted word token of the LogicTokenizer
        if(c != -510  &&  c != StreamTokenizer.TT_WORD)
        {
            throw new LogicError("line "+toker.lineno()+
                               ": expected word for functor name");
        }
        
        return toker.sval;
    }
    
}// FunctDescReader
