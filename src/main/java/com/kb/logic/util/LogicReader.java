package com.kb.logic.util;

import com.kb.logic.AnonVar;
import com.kb.logic.ArrayTerm;
import com.kb.logic.CNF;
import com.kb.logic.Function;
import com.kb.logic.FunctionTerm;
import com.kb.logic.Literal;
import com.kb.logic.LogicError;
import com.kb.logic.Num;
import com.kb.logic.Predicate;
import com.kb.logic.QString;
import com.kb.logic.Rule;
import com.kb.logic.SequenceVar;
import com.kb.logic.Term;
import com.kb.logic.Variable;
import com.kb.util.io.Misc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.StreamTokenizer;

/**
 * Tightly bound to use of <tt>LogicTokenizer</tt>.
 * Coordinates <tt>Term</tt> and <tt>Rule</tt> reading according to
 * contents of vocab file, and reading of variables according to
 * contents of var table.
 */

public class LogicReader
    implements Serializable
{
    protected Reader the_reader;
    protected LogicTokenizer toker;
    protected VarTable var_table;
    protected ConstSymbolTable canon_table;
    
    public LogicReader(File f, ConstSymbolTable vocab)
	throws FileNotFoundException
    {
	this(new BufferedReader(new FileReader(f)), vocab);
    }
    
    public LogicReader(Reader r, ConstSymbolTable vocab)
    {
	the_reader = r;
	canon_table = vocab;
	// Each reader starts with its own variable table of capacity 15.
	build_new_var_table(15);
	build_toker();
    }
    
    /**
     * @return the current line number, or -1 if there is no tokenizer.
     */
    public final int lineno()
    {
	if(toker == null)
	    {
		return -1;
	    }
	else
	    {
		return toker.lineno();
	    }
    }
    
    
    
    /**
     * Resets the supplied Reader; nothing is done if there is none.
     * Call will throw a LogicError if an IOException
     * is raised trying to reset.
     *<p>The tokenizer is rebuilt after the reader was reset.
     */
    public void reset()
    {
	// Reader.reset throws IOException when the stream cannot reset or was never marked; that
	// becomes a LogicError.
	if(the_reader == null) return;
	
	try
	    {
		the_reader.reset();
	    }
	catch(IOException e)
	    {
		System.out.println("IOException caught trying to reset reader.");
		e.printStackTrace();
		throw new LogicError("IOException caught trying to reset reader.");
	    }
	
	// The tokenizer is rebuilt so that no token read before the reset is returned again.
	build_toker();
    }
    
    
    protected void build_toker()
    {
	toker = new LogicTokenizer(the_reader);
    }
    
    
    protected void build_new_var_table(int cap)
    {
	var_table = new VarTable(cap);
    }
    
    protected void clear_var_table()
    {
	var_table.clear();
    }
    
    protected void finalize()
    {
	close();
    }
    
    public void close()
    {
	Misc.close(the_reader);
    }
    
    public void setConstSymbolTable(ConstSymbolTable l)
    {
	canon_table = l;
    }
    
    public ConstSymbolTable getConstSymbolTable()
    {
	return canon_table;
    }
    
    public void setVarTable(VarTable l)
    {
	var_table = l;
    }
    
    public VarTable getVarTable()
    {
	return var_table;
    }
    
    public void setReader(Reader i)
    {
	the_reader = i;
	// Unlike setInputReader, this rebuilds the tokenizer for the new reader.
	build_toker();
    }
    
    public Reader getReader()
    {
	return the_reader;
    }
    
    
    /**
     * Grabbs ONE <tt>Term</tt> from the current string
     * or stream.
     */
    public Term readTerm()
    {
	// Names are resolved against this table, so nothing can be read without it.
	if(canon_table == null)
	    {
		throw new LogicError("no (canonical) functor table provided");
	    }
	
	int k = toker.nextToken();
	
	switch(k)
	    {
	    case StreamTokenizer.TT_EOF:
		return null;
		
	    case StreamTokenizer.TT_NUMBER:
		return new Num(toker.nval);
		
	    case StreamTokenizer.TT_WORD:
		return tryForStruct(toker.sval);
		
	    case -511: // quoted string
		return new QString(toker.sval);
		
	    case -510: // single-quoted word
		return tryForStruct(toker.sval);
		
	    case -512: // variable
		return gen_variable(toker.sval);
		
	    case -515: // sequence variable
		return gen_seqvar(toker.sval);
		
	    case -513: // array start
		// The '[' is pushed back because readArrayTerm consumes it itself.
		toker.pushBack();
		return readArrayTerm();
		
	    default:
		th_err("unrec ttype: "+(char)k);
		return null;
	    }
    }    
    
    protected Variable gen_variable(String s)
    {
	// Each "_" is a new AnonVar and is never looked up by name; other names go through
	// var_table.addVar(s).
	if(s.equals("_"))
	    {
		return (Variable) var_table.addVar(new AnonVar());
	    }
	else
	    {
		return var_table.addVar(s);
	    }
    }
    
    
    protected Variable gen_seqvar(String s)
    {
	SequenceVar newSeqVar = new SequenceVar(s);
	return (Variable)var_table.addVar(newSeqVar);
    }
    
    
    /**
     * Will throw a LogicError if the first Term passed
     * the array argument list is invalid (e.g. the
     * array is improperly ended).
     */
    public ArrayTerm readArrayTerm()
    {
	// eat the first '['
	int k = toker.nextToken();
	
	if(k == StreamTokenizer.TT_EOF)
	    {
		return null;
	    }

	// -513: array start token
	if(k != -513)
	    {
		th_err("expected an opening '[' for an array term: "+k);
	    }

	// -514: array end token
	if(toker.peek() == -514)
	    {
		toker.nextToken();
		return new ArrayTerm();
	    }
	
	
	// Starting at -10, the check below can never fire before a '|' is seen. A '|' sets this to 1,
	// each later separator lowers it, and an iteration that starts at -1 is an error.
	int k_min = -10;
	
	boolean concatArray = false;
	TermList arr_args = new TermList(10);
	Term newlyread;
	
	do
	    {
		// only one more arg should be added after the concat bar found.
		if(k_min == -1)
		    {
			th_err("expected only one more arg to array term after the concantenation character '|'.");
		    }
		
		if(k == StreamTokenizer.TT_EOF)
		    {
			th_err("unexpected EOF while array args.");
		    }
		
		try
		    {
			newlyread = readTerm();
			arr_args.addTerm(newlyread);
		    }
		catch(LogicError le)
		    {
			le.printStackTrace();
			// Any error inside an argument is rethrown prefixed with the current line.
			th_err("LogicError trying to read a term in array args.\n"
			       +le);
		    }
		// short-circuit is ok.
		// separators must be one of:
		//    ',' - more args
		//    '|' - more args, but only one more.
		//    ']' - ends array
		k = toker.nextToken();
		if(k != ','
		   && k != '|'
		   && k != -514)
		    {
			  th_err("expected a [,|] or array closing char: "
				 +(char)k);
		    }
		
		if(k == '|'
		   || k == -515)
		    {
			k_min = 1;
			concatArray = true;
		    }
		else
		    {
			k_min--;
		    }
		
	    }
	while(k != -514);
	
	
	ArrayTerm newarr = new ArrayTerm(arr_args.toTermArray());
	
	if(concatArray)
	    {
		// A '|' in the list marks the array as a concatenation.
		newarr.setConcatenation(true);
	    }
	
	return newarr;
    }
    
    
    /**
     * Parses a name into some kind of a Term.
     */
    protected Term tryForStruct(String name)
    {
	// Peeks without consuming; only a following '(' makes this a compound term.
	int k2 = toker.peek();
	
	// End of input right after a name is an error, so a bare name cannot be the last token.
	if(k2 == StreamTokenizer.TT_EOF)
	    {
		throw new LogicError("unexpected eof.");
	    }
	
	if(k2 != '(')
	    {
		// then could be
		// ConstTerm or ConstSymbol
		return add_c(name);
	    }
	
	// Handles negated Literals.
	if(name.equals("not"))
	    {
		toker.nextToken();
		Literal e = readLiteral();
		if(e == null)
		    {
			throw new LogicError("unexpected eof while reading a negated literal.");
		    }

		k2 = toker.nextToken();
		if(k2 != ')')
		    {
			th_err("expected a closing ')' for a neg lit: "+(char)k2);
		    }
		
		e.negate();
		return e;
	    }
	
	Term[] ta = readArgs();
	
	// Predicates are tried first, so a name known as both a predicate and a function of this arity
	// parses as a Literal.
	Predicate p = canon_table.getPred(name, ta.length);
	
	// If last arg is a Sequence Variable,
	// then construct whatever we find (if anything) of same name w/
	// ANY arity.
	if(p == null && ta.length > 0 &&
	   ta[ta.length-1] instanceof SequenceVar)
	    {
		p = canon_table.getPred(name);
	    }
	
	if(p != null)
	    {
		return new Literal(p, ta);
	    }
	
	Function f = canon_table.getFunct(name, ta.length);
	if(f == null && ta.length > 0
	   && ta[ta.length-1] instanceof SequenceVar)
	    {
		f = canon_table.getFunct(name);
	    }
	
	if(f != null)
	    {
		return new FunctionTerm(f, ta);
	    }
	
	// Unknown compound names are errors; unlike bare names, they are never added to the table.
	th_err(" an unexpected kind of Term: "+name+"/"+ta.length);
	return null;
    }
    
    
    /**
     * Reads the next Term and returns it as a Literal,
     * or <tt>null</tt> at end of input.
     * Throws a LogicError if the Term read is not a Literal.
     */
    public Literal readLiteral()
    {
	Term t = readTerm();
	if(t == null)
	    {
		return null;
	    }
	else if(t instanceof Literal)
	    {
		return (Literal)t;
	    }
	else
	    {
		th_err("expected a Literal: "+t);
		return null;
	    }
    }
    
    
    public FunctionTerm readFTerm()
    {
	Term t = readTerm();
	// At end of input, readTerm returns null, which is not a FunctionTerm, so end of input is an
	// error here, unlike in readLiteral.
	if(t instanceof FunctionTerm)
	    {
		return (FunctionTerm)t;
	    }
	else
	    {
		th_err("expected a function term: "+t);
		return null;
	    }
    }
    
    
    private Rule a_fact(Literal concl)
    {
	// A fact may not have FALSE_LITERAL as its conclusion.
	if(concl == Literal.FALSE_LITERAL)
	    {
		th_err("no conclusion nor subgoal.");
	    }
	return new Rule(concl);
    }
    
    
    public Rule readRule()
    {
	return readRule(true);
    }
    
    /**
     * handles general Rule and facts,
     * notational distinction for facts is required.
     * Returns <tt>null</tt> at end of input.
     *@param clearVarTable  boolean and if true (recommended default),
     * will remove any variables currently in the var-table
     * and add the ones read as they occur.
     */
    public Rule readRule(boolean clearVarTable)
    {
	// Clearing at the start makes same-named variables in different rules distinct; passing false
	// lets them share entries across reads.
	if(clearVarTable)
	    {
		// do this at outset of a rule read.
		clear_var_table();
	    }
	
	LitList subgoals;
	Literal concl = null;
	int k;
	
	if(toker.peek() == StreamTokenizer.TT_EOF)
	    {
		return null;
	    }
	
	// If the next token is a ':',
	// then the definition must start with ':' then '-'.
	else if(toker.peek() == ':')
	    {
		// skip the ':'
		toker.nextToken();
		
		if(toker.nextToken() == '-')
		    {
			concl = Literal.FALSE_LITERAL;
		    }
		else
		    {
			th_err("expected a conclusion literal, but found a ':' without a following '-'.");
		    }
	    }
	else
	    {
		concl = readLiteral();
		k = toker.nextToken();
		// Both "head." and "head :- ." are read as facts.
		if(k == '.')
		    {
			return a_fact(concl);
		    }
		else if(k == ':')
		    {
			if(toker.nextToken() != '-')
			    {
				th_err("expected a ':-': "+(char)k);
			    }
		    }
		else
		    {
			th_err("expected a ':-': "+(char)k);
		    }
		
		// if it's the case that the next thing is the end marker,
		// then its just a fact, not rule.
		if(toker.peek() == '.')
		    {
			toker.nextToken();
			return a_fact(concl);
		    }
	    }

	subgoals = new LitList(5);
	// Subgoals are separated by ',' and the rule ends at '.'.
	do
	    {
		subgoals.addLit(readLiteral());
		k = toker.nextToken();
		if(!isRulePunct(k))
		    {
			th_err("expected punctuation for a Rule: "+(char)k);
		    }
	    }
	while(k != '.');
	
	return new Rule(concl, subgoals);
    }
    

    /**
     * Assuming the next clause is a CNF,
     * will parse and return it.
     *
     * @return the next CNF clause read,
     * <tt>null</tt> at end of input.
     * @exception LogicError If nothing parsable was found.
     */
    public CNF readCNF()
    {
	return readCNF(true);
    }
    
    /**
     * @param clearVarTable  boolean and if true (the default),
     * will remove any variables currently in the var-table
     * and add the ones read as they occur.
     */
    public CNF readCNF(boolean clearVarTable)
    {
	if(clearVarTable)
	    {
		// do this at outset of a rule read.
		clear_var_table();
	    }
	// A CNF is '(' then literals separated by ';' then ')'.
	int k = toker.nextToken();
	
	if(k == StreamTokenizer.TT_EOF)
	    {
		return null;
	    }
	else if(k != '(')
	    {
		th_err("expected opening '(' for a CNF: "+(char)k);
	    }
	
	Literal l;
	LitList literals;
	literals = new LitList(10);
	
	do
	    {
		l = readLiteral();
		literals.addLit(l);
		
		k = toker.nextToken();
		
		if(k != ';' && k != ')')
		    {
			th_err("expected a [;)] for CNF punctuation: "+(char)k);
		    }
	    }
	while(k != ')');
	
	return new CNF(literals);
    }


    public boolean isRulePunct(int k)
    {
	return (k == ',' || k == '.');
    }
    

    /**
     * reads a comma separated list of Terms from current tokenizer.
     * Returns them as Array.
     */
    protected Term[] readArgs()
    {
	int k;
	Term newlyread;
	TermList arg_list;
	
	arg_list = new TermList(5);
	
	// eat opening '(' of args.
	k = toker.nextToken();
	
	if(k != '(')
	    {
		th_err("expected opening '(': "+(char)k+" (as int: "+k+")");
	    }

	// "()" yields an empty argument array.
	if(toker.peek() == ')')
	    {
		// empty argument list.
		toker.nextToken();
		return new Term[0];
	    }
	
	do
	    {
		if(k == StreamTokenizer.TT_EOF)
		    {
			th_err("unexpected EOF while reading args.");
		    }
		
		try
		    {
			newlyread = readTerm();
		    }
		catch(LogicError le)
		    {
			// th_err always throws, so the null is never added to the list.
			th_err("LogicError trying to read a term in list of args.\n"+le.getMessage());
			newlyread = null;
		    }
		
		arg_list.addTerm(newlyread);
		// '&&' fine.
		k = toker.nextToken();
		if(k != ',' && k != ')')
		    {
			th_err("expected a ',' or ')': "+(char)k);
		    }
	    }
	while(k != ')');
	
	return arg_list.toTermArray();
    }
    
    
    /**
     * Returns the Reader this LogicReader reads from.
     */
    public Reader getInputReader()
    {
	return the_reader;
    }
    
    /**
     * Sets the Reader to read from; the tokenizer is not rebuilt.
     */
    public void setInputReader(Reader in)
    {
	the_reader = in;
    }
    
    
    /**
     * Returns the known predicate or function of the given name,
     * otherwise adds it as a constant to the table.
     */
    private Term add_c(String constant)
    {
	Predicate p;
	
	// A bare name resolves to a known Predicate, then a known Function, and only otherwise becomes
	// a new constant.
	p = canon_table.getPred(constant);
	if(p != null)
	    {
		return p;
	    }
	
	Function f;
	
	f = canon_table.getFunct(constant);
	if(f != null)
	    {
		return f;
	    }
	
	return canon_table.addConst(constant);
    }
    
    /**
     * Always throws a LogicError with the current line; code after a call to it is never reached.
     */
    protected void th_err(String msg)
    {
	StringBuffer sb = new StringBuffer(msg.length() + 20);
	sb.append("line " ).append(toker.lineno()).append(": ").append(msg);
	
	throw new LogicError(sb.toString());
    }
    
    
}// LogicReader
