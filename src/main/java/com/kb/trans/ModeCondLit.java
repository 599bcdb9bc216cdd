package com.kb.trans;

import com.kb.logic.Expression;
import com.kb.logic.Literal;
import com.kb.logic.NotStructural;
import com.kb.logic.Predicate;
import com.kb.logic.Struct;
import com.kb.logic.Term;
import com.kb.logic.Variable;
import com.kb.logic.util.LitList;
import com.kb.logic.util.Mode;

import java.util.ArrayList;
import java.util.ListIterator;

/** a built-in condition ensuring that the mode of aux arguments is
 * valid.  there can be multiple modes.  objects of this class represent
 * a list of modes together with a literal.  the list of modes can be
 * turned into a prolog condition that disjoins the conditions of
 * each mode on the literal's variable arguments.
 */

public class ModeCondLit extends Literal implements BuiltIn, NotStructural
{
    public static final Predicate AND=new Predicate(",", 2);
    public static final Literal TRUE_LIT=new Literal(new Predicate("true", 0), new Term[0]);
    
    private final Literal the_lit;
    /**
     * Mode objects. Their order matters for equals and for the order of the printed disjuncts.
     */
    private final ArrayList modes = new ArrayList(5);

    /** no mode info */
    public ModeCondLit(Literal lit) { this(lit, (Mode)null);}

    /** single mode */
    public ModeCondLit(Literal lit, Mode mode)
    {
	super(BuiltInPred.MCL_PRED, BuiltInPred.MCL_PRED);
	the_lit=lit;
	if (mode!=null) modes.add(mode);
    }

    public Literal getLit() { return the_lit;}

    public ListIterator modes() { return modes.listIterator();}

    public boolean subsumes(Mode mode)
    {
	int size = modes.size();
	for (int i=0; i<size; i++)
	    if (((Mode)modes.get(i)).subsumes(mode))
		return true;
	return false;
    }

    public boolean equalsMode(Mode mode)
    {
	int size = modes.size();
	for (int i=0; i<size; i++)
	    if (((Mode)modes.get(i)).equals(mode))
		return true;
	return false;
    }

    /**
     * Modes are compared by position, so the same modes in a different order are not equal.
     */
    public boolean equals(Object o)
    {
	if (!(o instanceof ModeCondLit)) return false;
	ModeCondLit cond = (ModeCondLit)o;
	//compare literal functors
	if ((the_lit!=null) &&
	    (!cond.getLit().functor().equals(the_lit.functor()))) return false;
	//compare modes
	if (cond.size() != modes.size()) return false;
	int i=0;
	for (ListIterator c_modes = cond.modes(); c_modes.hasNext(); )
	    if (!((Mode)modes.get(i++)).equals(((Mode)c_modes.next())))
		return false;
	return true;
    }

    /** simplifies the modes to an equivalent smaller set */
    public void simplify()
    {
	// The arity of the first mode picks the pass: 2 to 5 fold the first two positions, 6 the first
	// three, other arities only get one_pos_check.
	if (modes.isEmpty()) return;
	switch (((Mode)modes.get(0)).size())
	{
	    case 2: simplify_2(); break;
	    case 3: simplify_2(); break;
	    case 4: simplify_2(); break;
	    case 5: simplify_2(); break;
	    case 6: simplify_3(); break;
	}
	one_pos_check();
	
	//remove any all-any modes that still linger
	for (int i=modes.size()-1; i>=0; i--)
	    if (((Mode)modes.get(i)).isAny())
		modes.remove(i);		
    }

    /** in the case that there are only two modes, and they are equal or
     *  differ in one position with one being bound and the other being
     *  free, convert to one mode with an any in that position */
    private void one_pos_check()
    {
	final int size=modes.size();
	// Only an exact pair of modes with equal arity is merged. For example, [b,f,a] and [b,b,a]
	// become [b,a,a], and identical modes collapse to one.
	if (size!=2) return;
	
	Mode m1 = (Mode)modes.get(0);
	Mode m2 = (Mode)modes.get(1);
	final int arity=m1.size();
	if (m2.size()!=arity) return;
	int pos=-1;
	for (int i=1; i<=arity; i++)
	{
	    Object code1 = m1.getCode(i);
	    Object code2 = m2.getCode(i);
	    if (code1.equals(code2)) continue;
	    //codes differ
	    if ((pos==-1) && (((code1.equals("b") && code2.equals("f")) ||
			       (code1.equals("f") && code2.equals("b")))))
		pos=i;
	    else return; //more than one or a term difference
	}
	//two modes, differing in at most one pos, differences are b/f
	modes.remove(1); //remove 2nd to preserve first
	if (pos!=-1)
	{
	    // Mode positions are 1-based and the code array is 0-based, hence pos-1.
	    Object[] codes=((Mode)modes.get(0)).getCodes();
	    codes[pos-1]="a";
	    modes.set(0, new Mode(codes));
	}
    }
    
    //bb bf fb ff => some subset of a a
    private void simplify_2()
    {
	Mode bb=null, bf=null, fb=null, ff=null;
	Mode m;
	int size = modes.size();
	int arity = ((Mode)modes.get(0)).size();
	modes_loop:
	for (int i=0; i<size; i++) //for each mode
	{
	    m = (Mode)modes.get(i);
	    //skip the mode unless all args after first two are any
	    for (int j=3; j<=arity; j++)
		if (!m.isAny(j))
		    continue modes_loop;
	    if (m.isBound(1))
		if (m.isBound(2)) bb=m; 
		else if (m.isFree(2)) bf=m;
		else continue; //term
	    else if (m.isFree(1))
		if (m.isBound(2)) fb=m;
		else if (m.isFree(2)) ff=m;
		else continue; //term
	}
	//what modes do we have
	Mode any=null;
	if ((bb!=null) && (bf!=null) && (fb!=null) && (ff!=null))
	{
	    // All four patterns cover every case, so the group becomes an all-any mode.
	    if (modes.size()==4)
		modes.clear();
	    else rem_modes(new Object[] {bb,bf,fb,ff});
	    any=Mode.allAny(arity);
	}
	else if ((bb!=null) && ((bf!=null) || (fb!=null)))
	{
	    // For example, bb with bf becomes b a because the second position may be either. When both
	    // bf and fb are present, only bf is folded with bb.
	    if (bf!=null)
	    {
		rem_modes(new Object[] {bb,bf});
		any=new Mode("b","a");
	    }
	    else
	    {
		rem_modes(new Object[] {bb,fb});
		any=new Mode("a","b");
	    }
	}
	else if ((ff!=null) && ((bf!=null) || (fb!=null)))
	{
	    // For example, ff with fb becomes f a. Here fb takes priority over bf.
	    if (fb!=null)
	    {
		rem_modes(new Object[] {ff,fb});
		any=new Mode("f","a");
	    }
	    else
	    {
		rem_modes(new Object[] {ff,bf});
		any=new Mode("a","f");
	    }
	}	    
	if (any!=null)
	    modes.add(any);
    }

    // bbb bbf bfb bff fbb fbf ffb fff => a a a
    private void simplify_3()
    {
	Mode bbb=null, bbf=null, bfb=null, bff=null, fbb=null, fbf=null,
	    ffb=null, fff=null;

	Mode m;
	int size = modes.size();
	int arity = ((Mode)modes.get(0)).size();
	modes_loop:
	for (int i=0; i<size; i++) //for each mode
	{
	    m = (Mode)modes.get(i);
	    //skip the mode unless all args after first three are any
	    for (int j=4; j<=arity; j++)
		if (!m.isAny(j))
		    continue modes_loop;
	    if (m.isBound(1))
		if (m.isBound(2))
		    if (m.isBound(3)) bbb=m;
		    else bbf=m;
		else if (m.isFree(2))
		    if (m.isBound(3)) bfb=m;
		    else bff=m;
		else continue; // term
	    else if (m.isFree(1))
		if (m.isBound(2))
		    if (m.isBound(3)) fbb=m;
		    else fbf=m;
		else if (m.isFree(2))
		    if (m.isBound(3)) ffb=m;
		    else fff=m;
		else continue; //term
	}
	//what modes do we have
	if ((bbb!=null) && (bbf!=null) && (bfb!=null) && (bff!=null) &&
	    (fbb!=null) && (fbf!=null) && (ffb!=null) && (fff!=null))
	{
	    // Only the full set of eight is folded; any partial set is left as it is.
	    if (modes.size()==8)
		modes.clear();
	    else rem_modes(new Object[] {bbb,bbf,bfb,bff,fbb,fbf,ffb,fff});
	    modes.add(Mode.allAny(arity));
	}
    }

    /** remove the modes in list from modes */
    private void rem_modes(Object[] list)
    {
	// Modes are removed by identity, one occurrence per entry, and null entries are skipped.
	for (int i=0; i<list.length; i++)
	{
	    if (list[i]==null) continue;
	    for (int j=modes.size()-1; j>=0; j--)
		if (modes.get(j)==list[i])
		{
		    modes.remove(j);
		    break;
		}
	}
    }

    /** indicates if there is an all term mode present */
    public boolean isAT()
    {
	int size=modes.size();
	for (int i=0; i<size; i++)
	    if (((Mode)modes.get(i)).isAT())
		return true;
	return false;
    }

    public int size() { return modes.size();}

    public ModeCondLit add(ModeCondLit other)
    {
	// Modes are appended without removing duplicates.
	for (ListIterator m=other.modes(); m.hasNext(); )
	    add((Mode)m.next());
    	return this;
    }

    /** adds mode to this collection of modes */
    public ModeCondLit add(Mode m)
    {
	modes.add(m);
	return this;
    }

    public String modesString()
    {
	StringBuffer buf=new StringBuffer(100);
	int size=modes.size();
	// With no modes the result is "" rather than "[]". Otherwise the form is "[m0;m1]".
	if (size==0) return "";
	buf.append('[').append(((Mode)modes.get(0)).toString());
	for (int i=1; i<size; i++)
	    buf.append(';').append(((Mode)modes.get(i)).toString());
	buf.append(']');
	return buf.toString();
    }

    /** disjoin the conditions in a prolog style */
    public StringBuffer toPrologSB(StringBuffer buf, boolean expand_time)
    {
	if (the_lit==null) return buf.append("true");

	// size is the index of the last mode, so -1 means there are no modes and 0 means there is a
	// single mode.
	final int size = modes.size()-1;
	if (size<0) return buf.append("true");
	if (size==0) //a single mode
	{
	    if (add_mstr(buf, (Mode)modes.get(0)))
		return buf;
	    return buf.append("true");
	}

	//more than one mode
	int save_pos = buf.length(); //save if must reset
	// This counts the modes that wrote a condition. Example on X,Y: [f,b] and [b,a] give
	// "((var(X),nonvar(Y));nonvar(X))".
	int nnz_count=0; // not necessarily the number disjoined
	buf.append('(');
	for (int i=0; i<size; i++) //all but last
	    if (add_mstr(buf, (Mode)modes.get(i)))
	    {    
		nnz_count++;
		buf.append(';');
	    }
	if (add_mstr(buf, (Mode)modes.get(size))) //last
	    nnz_count++;

	if (nnz_count==0)
	{ //no conditionals
	    buf.setLength(save_pos);
	    buf.append("true");
	}
	else if (nnz_count==1)
	{ //an awkward and condition should be removed
	    // With one condition the opening parenthesis is dropped, along with any ';' left behind
	    // when later modes wrote nothing.
	    buf.deleteCharAt(save_pos);
	    if (buf.charAt(buf.length()-1)==';')
		buf.deleteCharAt(buf.length()-1);
	}
	else
	{ //multiple conditionals
	    if (buf.charAt(buf.length()-1)==';')
		//drop a trailing separator
		buf.deleteCharAt(buf.length()-1);
	    buf.append(')');
	}

	return buf;
    }

    private boolean add_mstr(StringBuffer buf, Mode mode)
    {
	int save_pos = buf.length();
	int lit_count = 0; //bottom-line, how many non-true entries
	String pre;
	final int size = mode.size();
	buf.append('(');
	// Only variable arguments are tested: f gives var, b gives nonvar, g gives ground. A single
	// test is written without parentheses, and nothing is written when no test applies.
	for (int i=1; i<=size; i++)
	{
	    Expression ex=the_lit.argAt(i);
	    if (!(ex instanceof Variable)) continue;
	    pre=null;
	    Object code = mode.getCode(i);
	    if ("f".equals(code))
		pre="var(";
	    else if ("b".equals(code))
		pre="nonvar(";
	    else if ("g".equals(code))
		pre="ground(";
	    else continue; //any

	    if (lit_count++>0)
		buf.append(',');
	    buf.append(pre).append(ex.toPrologString()).append(')');
	}
	if (lit_count==0) //no conditionals
	    buf.setLength(save_pos);
	else if (lit_count==1) //a awkward and condition
	    buf.deleteCharAt(save_pos);
	else //multiple conditionals
	    buf.append(')');
	return lit_count>0;
    }

    /** replaces term's with bound in the modes */
    public ModeCondLit relaxTerms()
    {
	ModeCondLit mclit = new ModeCondLit(the_lit);
	final int size = modes.size();
	for (int i=0; i<size; i++)
	    mclit.add(relaxed_terms((Mode)modes.get(i)));
	return mclit;
    }
    
    private static Mode relaxed_terms(Mode m)
    {
	Object[] codes = m.getCodes();
	boolean has_term = false;
	for (int i=0; i<codes.length; i++)
	    if (m.getCode(i+1)=="t")
	    {
		codes[i]="b";
		has_term=true;
	    }
	if (has_term)
	    return new Mode(codes);
	return m;
    }

    public boolean overlappingTerm(Mode mode)
    {
	int count = modes.size();
	for (int i=0; i<count; i++)
	    if (((Mode)modes.get(i)).overlappingTerm(mode))
		return true;
	return false;
    }      

    /** returns true only if every mode in this object leaves the original
     * args free: checked through pred when it is a TransPred, otherwise
     * the whole mode must be free */
    public boolean allOrigFree(Predicate pred)
    {
	final boolean is_tpred=(pred instanceof TransPred);
	final TransPred tpred = is_tpred?((TransPred)pred):null;

	// With no modes this returns true.
	final int size = modes.size();
	for (int h=0; h<size; h++)
	{
	    Mode mode = (Mode)modes.get(h);
	    if (is_tpred)
	    {
		if (!tpred.allOrigFree(mode))
		    return false;
	    }
	    else
		if (!mode.isFree())
		    return false;
	}
	//all translation modes are free
	return true;
    }

    public boolean isFree(int arg_pos)
    {
	// True if any mode has that position free; false when there are no modes.
	final int size = modes.size();
	for (int j=0; j<size; j++)
	    if (((Mode)modes.get(j)).isFree(arg_pos))
		return true;
	return false;
    }

    public void clear() { modes.clear();}

    //*** BuiltIn methods ***

    /** generates a struct representing the disjunction of mode conditions */
    public Struct genStruct()
    {
	if (the_lit==null) return TRUE_LIT;
	final int size = modes.size();
	if (size==0) return TRUE_LIT;
	if (size==1) return gen_mode_lit((Mode)modes.get(0));
	//size>1;
	//produces (; m0 (; m1 ... (; m[n-1] m[n-2])))
	Literal or=new Literal(BuiltInPred.OR_PRED, 
			       gen_mode_lit((Mode)modes.get(size-1)),
			       gen_mode_lit((Mode)modes.get(size-2)));
	for (int i=size-3; i>=0; i--)
	    or = new Literal(BuiltInPred.OR_PRED,
			     gen_mode_lit((Mode)modes.get(i)),
			     or);
	return or;				 
    }

    /** generates a condition literal for the given mode */
    private Literal gen_mode_lit(Mode mode)
    {
	LitList lits=new LitList();
	int size=mode.size();
	Literal lit;
	for (int i=1; i<=size; i++)
	{
	    Term ex=the_lit.argAt(i);
	    if (!(ex instanceof Variable)) continue;
	    Object code = mode.getCode(i);
	    if ("f".equals(code))
		lit=new VarLit(ex);
	    else if ("b".equals(code))
		lit=new NonVarLit(ex);
	    else if ("g".equals(code))
		lit=new GroundLit(ex);
	    else continue; //any
	    lits.add(lit);
	}
	size=lits.size();
	if (size==0) return TRUE_LIT;
	if (size==1) return lits.litAt(0);
	
	// The conjunction nests to the right: tests a, b, c give ','(a, ','(b, c)).
	Literal and=new Literal(AND, lits.litAt(size-2), lits.litAt(size-1));
	for (int i=size-3; i>=0; i--)
	    and=new Literal(AND, lits.litAt(i), and);
	return and;
    }
}
