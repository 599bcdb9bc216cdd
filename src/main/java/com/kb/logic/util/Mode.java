package com.kb.logic.util;

import com.kb.logic.AnonVar;
import com.kb.logic.ConstSymbol;
import com.kb.logic.Expression;
import com.kb.logic.Literal;
import com.kb.logic.LogicError;
import com.kb.logic.Predicate;
import com.kb.logic.Struct;
import com.kb.logic.Term;
import com.kb.logic.Variable;
import com.kb.util.ArrayUtils;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A mode over a predicate of arity n. <code> Mode</code> is a list (array) of 
 * n codes, each representing the mode of a corresponding argument of the 
 * predicate. A code is one of the Strings <code>A(ny)</code>,
 * <code>B(ound)</code>, <code>F(ree)</code>, <code>G(round)</code>,
 * <code>T(erm)</code> and <code>N(on-binding)</code>, or a non-variable
 * Term.
 * @see AnonVar
 **/

public class Mode implements Serializable {

    /**
     * @serial
     */
    private Object[] codes;

    /********************************************************
     *                       C R E A T I O N
     ********************************************************/

    /** Sets the pattern to the given codes. This allows arbitrary arities.
     **/
    public Mode(Object code1, Object code2) {
	this(new Object [] { code1, code2} );
    }
    
    /** Sets the pattern to the given codes. This allows arbitrary arities.
     **/
    public Mode(Object code1, Object code2, Object code3) {
	this(new Object [] { code1, code2, code3} );
    }
    
    public Mode(Object code1, Object code2, Object code3, Object code4) {
	this(new Object [] { code1, code2, code3, code4} );
    }
    
    public Mode(Object code1, Object code2, Object code3, 
		Object code4, Object code5) {
	this(new Object [] { code1, code2, code3, code4, code5} );
    }

    /** Sets the pattern to the given six codes.
     **/
    public Mode(Object code1, Object code2, Object code3, 
		Object code4, Object code5, Object code6) {
	this(new Object [] { code1, code2, code3, code4, code5, code6} );
    }
    
    /** Sets the pattern to the given codes. This allows arbitrary
     * arities.
     * @throws LogicError if any code is not valid
     **/
    public Mode(Object[] codes) {
	for (int i=0; i < codes.length; i++) {
	    if (!validCode(codes[i]))
		throw new LogicError("not a valid code: " + codes[i] + 
				     " from " + ArrayUtils.toString(codes));
	}
	// The array is kept, not copied, so later writes to it change this Mode. Callers that reuse an
	// array must pass a clone, as patterns does.
	this.codes = codes;
    }	

    /**
     * True for a non-variable Term or one of the six String constants. Null and Variables are
     * rejected.
     */
    public static boolean validCode(Object code) {
	if (code instanceof Term) {
	    return !(code instanceof Variable);
	} else {
	    // Compared by identity, so an equal String that is not the same instance as a constant is
	    // rejected. readResolve restores the constants after deserialization.
	    return (code == A || code == B || code == G || code == F ||
		    code == T || code == N);
	}
    }

    /*******************************************************
     *              A C C E S S O R S
     ********************************************************/

    public static final String B = "b";
    public static final String F = "f";
    public static final String G = "g";
    public static final String A = "a";
    public static final String T = "t";
    public static final String N = "n";

    /**
     * Returns a clone of the codes. Each is one of the String codes
     * or a Term.
     **/
    public Object[] getCodes() {
	// The clone is shallow: the Terms in the returned array are the ones this Mode holds.
	return (Object []) codes.clone();
    }

    /** NOT for 0-origin... {@link #get_code get_code} is the 
     * corresponding 0-origin mthod.
     **/
    public Object getCode(int position) {
	// Any Term code is reported as T. Use getTerm for the Term itself.
	return get_code(position-1);
    }

    /** 0-origin
     **/
    private Object get_code(int i) {
	Object o = codes[i];
	if (o instanceof Term) {
	    return T;
	} else {
	    return o;
	}
    }

    /** Returns <code> null</code> if this code is a
     * String.
     **/
    public Term getTerm(int position) {
	return get_term(position-1);
    }

    /** 0-origin
     * @return null if this code is a String
     **/
    private Term get_term(int i) {
	Object o = codes[i];
	if (o instanceof Term) return (Term) o;
	return null;
    }

    /** NOT for 0-origin.
     **/
    public boolean isTerm(int position) { 
	// Checks the raw code, so a T String here gives false.
	return codes[position-1] instanceof Term;
    }

    public int size() { return codes.length; }
	
    /*******************************************************
     *                     M E T H O D S
     *******************************************************/

    /**
     * Returns true only if each position of this mode subsumes the
     * corresponding position in m. <i>Note:</i> A mode can only subsume
     * another if they have the same size.
     **/
    public boolean subsumes(Mode m) {
	// Modes of different sizes never subsume each other.
	if (codes.length != m.size()) return false;
	for (int i=1; i <= codes.length; i++) {
	    if (!subsumes(m, i)) return false;
	}
	return true;
    }

    /**
     * Returns true only if the code at i subsumes the code of m at i. NOT 0-origin.
     **/
    public boolean subsumes(Mode m, int i) {
	// both have to be -1 to get to 0-origin.
	i--;
	Object o1 = get_code(i);
	// A and N subsume any code, including F.
	if (o1 == A || o1 == N) return true;
	Object o2 = m.get_code(i);
	// Equal codes subsume. When both are Terms, this Term must also subsume the other.
	if (o1.equals(o2)) 
	    return (o1 != T || get_term(i).subsumes(m.get_term(i)));
	// B covers anything bound, a Term or G, but not F.
	if (o1.equals(B)) {
	    return (o2 == T || o2 == G);
	} else if (o1.equals(G)) {
	    // G covers a Term only when that Term is ground. F and T cover only what passed the
	    // equality test above.
	    return (o2 == T && m.get_term(i).isGround());
	} else return false;
    }

    /** Returns the index of the first Mode in the ModeArray that
     * subsumes thie mode; otherwise returns -1.
     **/
    public static int indexOf(Mode[] mva, Mode mode) {
	return indexOf(mva, mode, 0);
    }

    /** Returns the index of the first Mode in the ModeArray -- starting
     * from  start -- that subsumes this mode; otherwise returns -1.
     **/
    public static int indexOf(Mode[] mva, Mode mode, int start) {
	// Returns the first mode in mva that subsumes mode, so the order of mva decides which match
	// wins.
	for (int i=start; i < mva.length; i++) {
	    if (mva[i].subsumes(mode))
		return i;
	}
	return -1;
    }

    public static int indexOf(ArrayList mv, Mode mode) {
	return indexOf(mv, mode, 0);
    }

    public static int indexOf(ArrayList mv, Mode mode, 
			      int start) {
	int len = mv.size();
	for (int i=start; i < len; i++) {
	    if (((Mode) mv.get(i)).subsumes(mode))
		return i;
	}
	return -1;
    }

    /**
     * Generates an array of all meaningful Mode patterns for lit.
     **/
    public final static Mode[] patterns(Literal lit) {
	return patterns(lit, null, null);
    }

    /**
     * Generates an array of all meaningful Mode patterns
     * for lit. Non-variable arguments keep their term.
     * @param expreds 1-origin positions of "excluded" arguments; a
     * variable there gets nb instead of a B/F code. May be null.
     * @param nb place-holder for the excluded (non-binding) positions.
     **/
    public final static Mode[] patterns(Literal lit, int[] expreds, 
					Object nb) {
	try {
	    int len = lit.length();
	    // mark is 1 for a non-variable argument, -1 for an excluded position and 0 for a free
	    // variable that gets a B/F code.
	    int[] mark = new int[len];
	    Object[] args = new Object[len];
	    int i, k, j;   // need to keep i,k & j initialized across jumps
	    i= k= j = 0;
	    // mark all args with 1
	    for (i=0; i < mark.length; i++)
		mark[i] = 1;
	    // mark the exclude preds with -1
	    if (expreds != null) {
		// Positions are 1-origin. A value outside 1..length throws ArrayIndexOutOfBoundsException.
		for (i=0; i < expreds.length; i++) 
		    mark[expreds[i]-1] = -1;
	    }
	    // count the free (non-excluded variable) args, marked with 0
	    i = 0;
	    // A non-variable argument keeps its Term even at an excluded position. An excluded
	    // variable gets nb, which must be a valid code or the Mode constructor throws LogicError.
	    for (k=0; k < len; k++) {
		Term t = lit.argAt(k+1);
		if (!(t instanceof Variable)) {
		    args[k] = t;
		} else if (mark[k] != -1) {
		    mark[k] = 0;
		    i++;
		} else
		    args[k] = nb;
	    }
	    // With no free variables there is a single mode, built only from the Terms and nb.
	    if (i == 0) 
		// no free args; only one mode -- all are immediated-test 
		return new Mode[] { new Mode(args) };
	    // There is one row per B/F combination of the i free variables. For example, p(X, c, Y)
	    // gives [b,c,b], [b,c,f], [f,c,b] and [f,c,f].
	    String[][] sv = gen_bpats(i);
	    Mode[] ma = new Mode[sv.length];
	    for (k=0; k < ma.length; k++) {
		j = 0;
		for (i=0; i < args.length; i++) {
		    if (mark[i] == 0) {
			args[i] = sv[k][j++];
		    }
		}
		// args is refilled for every row and Mode keeps its array, so each Mode needs its own
		// clone.
		ma[k] = new Mode((Object []) args.clone());
	    }

	    // Refine the pattern using the mode info for the
	    // functor literal, if available.
	    Term functor = lit.functor();	    
	    if (functor instanceof Predicate) {
		Mode pm_mode = ((Predicate) functor).getMode();
		// The predicate's declared mode drops the generated modes it does not subsume. It is first
		// relaxed so that G and Terms read as B. An all-A mode would keep every mode, so it is
		// skipped.
		if (pm_mode != null && !pm_mode.isAny()) {
		    ma = 
			filter_non_sub(pm_mode.relaxedVersion(), ma, expreds);
		} // mode of predicate was relevant
	    } // functor was a pred

	    return ma;
	} catch (Throwable ex) {
	    throw ex;
	}
    }

    /**
     * Filters the given array of modes by checking that each mode
     * passes the predicate mode (pm) via subsumption.
     **/
    private static Mode[] filter_non_sub(Mode pm, Mode[] ma, int[] expreds)
    {
	ArrayList mal = 
	    new ArrayList();
	int length = pm.size();
	outer:
	    for (int i=0; i < ma.length; i++) {
		// A mode is kept when every position is subsumed by pm or is listed in expreds.
		for (int p=1; p <= length; p++) {
		    if (!pm.subsumes(ma[i], p) && 
			!ArrayUtils.contains(expreds, p)) continue outer;
		}
		mal.add(ma[i]);
	    } // end of outer:
	// Returns ma itself when nothing was dropped.
	if (mal.size() == ma.length) 
	    return ma;
	Mode[] mas = new Mode[mal.size()];
	mal.toArray(mas);
	return mas;
    }

    /**
     * Returns all the Mode patterns for the given arity.
     **/
    public static Mode[] patterns(int arity) {
	// arity 2 uses the shared constants
	if (arity == 2) 
	    return new Mode[] { BB, BF, FB, FF };
	// gen_bpats rows come in the same order as BB, BF, FB, FF above.
	String[][] sv = gen_bpats(arity);
	Mode[] mv = new Mode[sv.length];
	for (int i=0; i < mv.length; i++)
	    mv[i] = new Mode(sv[i]);
	return mv;
    }

    /**
     * Returns all the Mode patterns for the given arity, constrained
     * by the given squept.
     **/
    public static Mode[] patterns(int arity, int[] squept, Object nb) {
	try {
	    Object[] args = new Object[arity];
	    int[] mark = new int[arity];
	    int i, k, j;
	    i= k= j = 0;
	    // mark all args with 0
	    for (i=0; i < mark.length; i++)
		mark[i] = 0;
	    // mark the squept args with -1
	    for (i=0; i < squept.length; i++) {
		// squept positions are 1-origin and must be distinct. The free count below is arity minus
		// squept.length, so a repeated position leaves more 0 marks than B/F columns.
		j = squept[i]-1;
		mark[j] = -1;
		args[j] = nb;
	    }
	    i = arity - squept.length;
	    if (i == 0)  
		// no free args; only one mode -- all are immediated-test 
		return new Mode[] { new Mode(args) };
	    String[][] sv = gen_bpats(i);
	    Mode[] ma = new Mode[sv.length];
	    for (k=0; k < ma.length; k++) {
		j = 0;
		for (i=0; i < args.length; i++) {
		    if (mark[i] == 0) {
			args[i] = sv[k][j++];
		    }
		}
		ma[k] = new Mode((Object []) args.clone());
	    }

	    return ma;
	} catch (Throwable ex) {
	    throw ex;
	}
    }

    /**
     *
     * Generates an array of all meaningful binding patterns.
     * depth: first computes the number of rows (2^arity), and then
     * calculates the split-points in order to partition the columns.
     **/
    private final static String[][] gen_bpats(int arity)  {
	// The row count doubles with each argument: arity 3 gives 8 rows, and arity 0 gives one empty
	// row.
	int nrows;
	nrows = (int) Math.pow(2, arity);
	String[][] bpats = new String[nrows][arity];
	int split = nrows / 2;
	int split_count = 2;
	int row = 0;
	boolean bit = true;
	// Column col alternates B and F in blocks of 2^(arity-col-1) rows. For arity 3, column 0 reads
	// bbbbffff, column 1 bbffbbff and column 2 bfbfbfbf, so row 0 is all B and the last row all F.
	for (int col=0; col < arity; col++) {
	    for (int sp=0; sp < split_count; sp++) {
		for (int srow=0; srow < split; srow++) {
		    bpats[row][col] = (bit) ? B : F;
		    row++;
		}
		bit = (bit) ? false : true;
	    }
	    row = 0;
	    bit = true;
	    split /= 2;
	    split_count *= 2;
	}
	return bpats;
    }


    /** True of all the codes are Fs.
     **/
    public boolean isFree() {
	// Identity comparison, so only the F constant counts. An empty mode gives true.
	for (int i=0; i < codes.length; i++) 
	    if (codes[i] != F) return false;
	return true;
    }


    /** NOT for 0-origin.
     **/
    public boolean isFree(int position) {
	// A Term position is never free.
	return getCode(position) == F;
    }

    public boolean isCodes(Object[] oa) {
	for (int i=0; i < codes.length; i++) 
	    if (!ArrayUtils.contains(oa, codes[i])) return false;
	return true;
    }

    
    /** True of all the codes are Bs, Gs, or Terms.
     **/
    public boolean isBound() {
	for (int i=1; i <= codes.length; i++) {
	    if (!isBound(i)) return false;
	}
	return true;
    }


    /** 
     * NOT for 0-origin. 
     **/
    public boolean isBound(int position) {
	// Goes through getCode, so a Term counts as bound as T.
	return isBound(getCode(position));
    }  

    public static boolean isBound(Object o) {
	return o == B || o == G || o == T;
    }
    
    /**
     * Returns the first position (NOT 0-origin) that has a bound value;
     * otherwise -1. 
     **/
    public int getBound() {
	// The result is 1-origin, and -1 when no position is bound.
	for (int i=0; i < codes.length; i++) 
	    if (isBound(get_code(i))) return i+1;
	return -1;
    }

    /** True of all the codes are Gs or ground Terms.
     **/
    public boolean isGround() {
	for (int i=1; i <= codes.length; i++) {
	    if (!isGround(i)) return false;
	}
	return true;
    }


    /** 
     * NOT for 0-origin. 
     **/
    public boolean isGround(int position) {
	// Checks the raw code for G or a ground Term. A T String is not ground.
	return isGround(codes[position-1]);
    }

    /** True if what is either a  {@link #G} or a ground Term.
     **/
    public static boolean isGround(Object o) {
	return o == G || (o instanceof Term) && ((Term) o).isGround();
    }


    public boolean isAny() {
	for (int i=0; i < codes.length; i++) 
	    if (A != codes[i]) return false;
	return true;
    }

    public boolean isAny(int position) {
	return codes[position-1] == A;
    }

    /**
     * True when each code is A or a Term. An empty mode also gives true.
     */
    public boolean isAT() {
	for (int i=0; i < codes.length; i++) 
	    if (A != codes[i] && !(codes[i] instanceof Term)) 
		return false;
	return true;
    }

    /** True if any codes are Gs or ground Terms.
     **/
    public boolean hasGround() {
	for (int i=1; i <= codes.length; i++) {
	    if (isGround(i)) return true;
	}
	return false;
    }

    /** Does this mode have at least one code position bound? Note, Terms
     * always count as bound. 
     **/
    public boolean hasBound() {
	for (int i=1; i <= codes.length; i++) {
	    if (isBound(i)) return true;
	}
	return false;
    }

    /**  True if there are any codes that are Terms.
     **/
    public boolean hasTerm() {
	for (int i=0; i < codes.length; i++) 
	    if (codes[i] instanceof Term) return true;
	return false;
    }

    /** True if some position holds a Term in this Mode and a bound
     * code in mode.
     **/
    public boolean overlappingTerm(Mode mode) {
	for (int i=0; i < codes.length; i++) 
	    if (codes[i] instanceof Term && isBound(mode.get_code(i)))
		return true;
	return false;
    }

    private boolean isGT(Object o) {
	return (o instanceof Term) && ((Term)o).isGround();
    }

    /**
     * Returns the mode of lit's arguments given the variables in vs.
     **/
    public static Mode patternFor(Literal lit, VarList vs) {
	// Variables in vs, and anonymous ones, are coded F. Other variables and constants are coded G.
	// A compound Term is B when any of its free variables is in vs, otherwise G.
	Term[] ts = lit.args();
	Object[] mva = new Object[ts.length];
	for (int i=0; i < ts.length; i++) {
	    if (ts[i] instanceof Variable) {
		if (ts[i] instanceof AnonVar ||
		    vs.contains(ts[i])) mva[i] = F;
		else mva[i] = G;
	    } else if (ts[i] instanceof ConstSymbol) {
		mva[i] = G;
	    } else {
		boolean isbound = false;
		Variable[] freevar = ts[i].freeVars();
		for (int k=0; k < freevar.length && !isbound; k++) {
		    isbound = vs.contains(freevar[k]);
		}
		if (isbound) 
		    mva[i] = B;
		else mva[i] = G;
	    }
	}
	return new Mode(mva);
    }

    /**
     * These shared instances are handed out by patterns, the all* factories and readResolve, so
     * callers must treat them as read-only.
     */
    public static final Mode GG = new Mode(G, G);
    public static final Mode BB = new Mode(B, B);
    public static final Mode BF = new Mode(B, F);
    public static final Mode FB = new Mode(F, B);
    public static final Mode FF = new Mode(F, F);
    public static final Mode AA = new Mode(A, A);
    public static final Mode AAA = new Mode(A, A, A);
    public static final Mode AAAA = new Mode(A, A, A, A);
    public static final Mode AAAAA = new Mode(A, A, A, A, A);
    public static final Mode AAAAAA = new Mode(A, A, A, A, A, A);
    
    public static Mode allBound(int len) {
	if (len == 2) 
	    return BB;
	Object[] codes = new Object[len];
	for (int i=0; i < len; i++)
	    codes[i] = B;
	return new Mode(codes);
    }

    public static Mode allFree(int len) {
	if (len == 2) 
	    return FF;
	Object[] codes = new Object[len];
	for (int i=0; i < len; i++)
	    codes[i] = F;
	return new Mode(codes);
    }

    public static Mode allAny(int len) {
	if (len == 2) 
	    return AA;
	if (len == 3) 
	    return AAA;
	if (len == 4) 
	    return AAAA;
	if (len == 5) 
	    return AAAAA;
	if (len == 6) 
	    return AAAAAA;
	Object[] codes = new Object[len];
	for (int i=0; i < len; i++)
	    codes[i] = A;
	return new Mode(codes);
    }

    public static Mode allGround(int len) {
	if (len == 2) 
	    return GG;
	Object[] codes = new Object[len];
	for (int i=0; i < len; i++)
	    codes[i] = G;
	return new Mode(codes);
    }

    /**
     * Returns a copy of the receiver, except that any G or Term is
     * instead replaced by B.
     **/
    public Mode relaxedVersion() {
	// A, F, N and a T String are copied as they are.
	Object[] oa = new Object[codes.length];
	for (int i=0; i < oa.length; i++) 
	    if (codes[i] == G || codes[i] instanceof Term)
		oa[i] = B;
	    else oa[i] = codes[i];
	return new Mode(oa);
    }
 
    public String toString() {
	// Terms are written with toPrologString here. toPrologString below writes B in their place.
	return to_string(true);
    }

    private String to_string(boolean for_prolog) {
	int i=0;
	int len = codes.length;
	if (len == 0) return "[]";
	StringBuffer sb = new StringBuffer(len + 25).append('[');
	append_code(sb, codes[0], for_prolog);
	for (i=1; i < len; i++) {
	    sb.append(',');
	    append_code(sb, codes[i], for_prolog);
	}
	sb.append(']');
	return sb.toString();
    }
    
    private void append_code(StringBuffer sb, Object o, boolean fp) {
	if (o instanceof String) {
	    sb.append(o);
	} else {
	    if (fp) 
		sb.append(((Term) o).toPrologString());
	    else sb.append(B);
	}
    }

    public String toPrologString() {
	return to_string(false);
    }

    /**
     * Every Term hashes as T, so modes whose Terms are equal by content but are not the same
     * objects still hash alike, as equals requires.
     */
    public int hashCode() {
	int h = codes.length;
	for (int i=0; i < codes.length; i++)
	    h = 31 * h + get_code(i).hashCode();
	return h;
    }

    public boolean equals(Object x) {
	if (this == x) return true;
	if (!(x instanceof Mode)) {
	    return false;
	} else {
	    Mode m = (Mode) x;
	    int i=0;
	    int len = codes.length;
	    if (len != m.size()) return false;
	    Object x1, x2;
	    for (i=0; i < len; i++) {
		x1 = get_code(i);
		x2 = m.get_code(i);
		if (!x1.equals(x2)) return false;
		if (x1 == T && !same_term(get_term(i), m.get_term(i)) ) 
		    return false;
	    }
	} // else
	return true;
    }

    /**
     * Checks to see if the terms are logically equivalent. If both
     * are structs, then they need to have the "same" content, rather
     * than being the same object.
     **/
    private static boolean same_term(Term t1, Term t2) {
	// Structs compare by content and other Terms by equals.
	if (t1 instanceof Struct && t2 instanceof Struct) 
	    return ((Struct) t1).contentEquals((Struct) t2);
	else return t1.equals(t2);
    }


    /** A predicate of arity -100 (standalone) matches a mode of size 1.
     **/
    public boolean matchingArity(Predicate p) {
	int arity = p.arity();
	// -100 marks a standalone predicate, which a mode of size 1 matches.
	if (arity == -100)
	    // standalone...
	    return codes.length == 1;
	else return codes.length == arity;
    }

    /**
     * Replaces any occurrences of the first parm with the
     * second parm.  
     * @return the number of occurrences replaced.
     **/
    public int replaceCS(ConstSymbol std,
			 ConstSymbol suv) {
	// Changes this Mode in place and also counts replacements inside nested Expressions. hashCode
	// is unaffected because Terms hash as T.
	int count = 0;
	for (int i=0; i < codes.length; i++) {
	    Object e = codes[i];
	    if (e.equals(std)) {
		codes[i] = suv;
		count++;
	    } else if (e instanceof Expression)
		count += ((Expression) e).replaceCS(std, suv);
	}
	return count;
    }

    /*******************************************************
     *                 N O N - B I N D I N G
     *******************************************************/

    /**
     * Returns true if this Mode has at least one position with
     * a non-binding mode (i.e, <code>N</code>).
     **/
    public boolean hasNonBinding() {
	for (int i=0; i < codes.length; i++) 
	    if (N == codes[i]) return true;
	return false;
    }

    /**
     * Returns a Mode of the given arity with N at each
     * position in npos and A elsewhere.
     **/
    public static Mode nonBinding(int arity, int[] npos) {
	// npos is 1-origin. For example, arity 3 with {2} gives [a,n,a].
	Object[] oa = new Object[arity];
	for (int i=0; i < arity; i++) 
	    oa[i] = A;
	for (int j=0; j < npos.length; j++)
	    oa[npos[j]-1] = N;
	return new Mode(oa);
    }

    /*******************************************************
     *         Resolving Codes when deserializing
     ********************************************************/

    protected Object readResolve() throws ObjectStreamException {
	// Deserialized Strings are new objects rather than the constants, and most checks here use ==.
	// Codes are therefore swapped back to the constants, and all-A modes of size 2 to 6 and the
	// common size-2 modes become the shared instances.
	switch (size()) {
	case 2:
	    return resolve_2();
	case 3:
	    if (is_any2()) return AAA;
	    break;
	case 4:
	    if (is_any2()) return AAAA;
	    break;
	case 5:
	    if (is_any2()) return AAAAA;
	    break;
	case 6:
	    if (is_any2()) return AAAAAA;
	    break;
	default:
	} // switch (size())
	for (int i=0; i < codes.length; i++)
	    codes[i] = resolve_code(codes[i]);
	return this;
    }

    private boolean is_any2() {
	// Uses equals because the codes are not yet resolved.
	for (int i=0; i < codes.length; i++)
	    if (!A.equals(codes[i])) return false;
	return true;
    }

    private Object resolve_code(Object o) {
		if (o.equals(A))
			return A;
		if (o.equals(N))
			return N;
		if (o.equals(G))
			return G;
		if (o.equals(T))
			return T;
		if (o.equals(B))
			return B;
		if (o.equals(F))
			return F;
		return o;
    }

    private Object resolve_2() {
	// When only the first code matches a constant, it is replaced here and the second code is
	// resolved below.
	if (codes[0].equals(G)) {
	    if (codes[1].equals(G))
		return GG;
	    else codes[0] = G;
	} else if (codes[0].equals(B)) {
	    if (codes[1].equals(B))
		return BB;
	    else if (codes[1].equals(F))
		return BF;
	    else codes[0] = B;
	} else if (codes[0].equals(F)) {
	    if (codes[1].equals(F))
		return FF;
	    else if (codes[1].equals(B))
		return FB;
	    else codes[0] = F;
	} else if (codes[0].equals(A)) {
	    if (codes[1].equals(A))
		return AA;
	    else codes[0] = A;
	} else {
	    codes[0] = resolve_code(codes[0]);
	}
	codes[1] = resolve_code(codes[1]);
	// if we got here, then return this object.
	return this;
    }
}
