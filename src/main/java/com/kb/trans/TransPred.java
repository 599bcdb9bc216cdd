/*
 * Extends a typed predicate with extra argument positions and gives each position a string tag.
 * "orig" marks a position carried over from the underlying predicate, and tags such as "t st", "t
 * en", "AID", "CTX" and "var arity" mark added ones. Positions are 1-based throughout. The
 * constructors and cloneAndExpand derive the mode and signature from the original predicate,
 * padding added positions with mode "a" and type ANY. isOrigTag and a five-field position cache
 * used by getPos compare tags by identity, so the shared literals, restored by readResolve,
 * matter.
 */
package com.kb.trans;

import com.kb.logic.Functor;
import com.kb.logic.PredSignature;
import com.kb.logic.Predicate;
import com.kb.logic.Signature;
import com.kb.logic.Term;
import com.kb.logic.Type;
import com.kb.logic.TypedPredicate;
import com.kb.logic.util.Mode;
import com.kb.util.ArrayUtils;

import java.io.ObjectStreamException;

public class TransPred extends TypedPredicate implements TransFunctor, Type {

  /**
   * The predicate this one was derived from; null when built from just a name and arity.
   */
  protected Predicate the_orig;
  private String[] tags;
  /**
   * Cached 1-based positions of the special tags. getPos trusts only positive values, so -1
   * (initial) and -2 (invalidated) both mean unknown.
   */
  private transient int st_pos = -1;
  private transient int en_pos = -1;
  private transient int aid_pos = -1;
  private transient int ctx_pos = -1;
  private transient int vat_pos = -1;

  public TransPred(String name, int arity) {
    this(null, name, arity);
  }
  public TransPred(Predicate parent, int arity) {
    this(parent, parent.name(), arity);
  }
  public TransPred(Predicate parent, String name, int arity) {
    super(name, arity);
    the_orig = parent;

    tags = new String[arity];
    if (parent==null) { //fill all positions
	for (int i=0; i<arity; i++) 
	  tags[i] = "orig";
      }
    else {
      int orig_arity =  parent.arity();
      // An underlying arity of -100 stands for variable arity and counts as a single original
      // position.
      if (orig_arity==-100) //var arity
	orig_arity = 1;
      // Example: a parent of arity 2 with arity 4 gives tags orig, orig, "", ""; empty tags count
      // as new positions.
      for (int i=0; i<orig_arity; i++) 
	tags[i] = "orig";
      for (int i=orig_arity; i<arity; i++) 
	tags[i] = "";
    }

    if (parent!=null) 
      build_mode(parent.getMode());
    // Only a typed parent has a signature to copy; otherwise every position gets type ANY.
    if (parent!=null && parent instanceof TypedPredicate)
      build_sig(((TypedPredicate)parent).getSignature());
    else
      build_sig(null);
  }

  /**
   * Copies the first min(original, own) mode codes and pads the rest with "a". For example, an
   * original mode of size 2 on arity 4 gives codes c1, c2, a, a. A null mode leaves the mode
   * untouched.
   */
  protected void build_mode(Mode orig_mode) {
    if (orig_mode==null) return;
    int arity = arity();
    int orig_arity = orig_mode.size();
    
    int num = (orig_arity < arity)? orig_arity : arity; //min

    Object[] mode_args = new Object[arity];
    int i;
    for (i=0; i<num; i++) {
      mode_args[i] = orig_mode.getCode(i+1);
    }
    for (i=num; i<arity; i++)  {
      mode_args[i] = "a";
    }
    setMode(new Mode(mode_args));    
  }


  /**
   * Copies a clone of each original argument-type array for the first min(original, own) positions
   * and gives every remaining position the single type ANY; a null signature pads all of them. An
   * existing PredSignature is updated in place, otherwise a new one is set.
   */
  protected void build_sig(Signature orig_sig) {
    int arity = arity();
    Type[][] args_types = new Type[arity][];
    int i = 0;

    int orig_arity = (orig_sig!=null)? orig_sig.arity() : 0;
    for (int p=0; p<orig_arity && p<arity;p++) {
      args_types[i] = (Type[])orig_sig.argTypes(p+1).clone();
      i++;
    }

    for (int p=i; p<arity; p++, i++) 
      args_types[p] = new Type[] {TransType.ANY};
    
    PredSignature sig = (PredSignature)getSignature();
    if (sig!=null) 
      for (i=0; i<arity; i++) 
	sig.setArgTypes(i+1, args_types[i]);    
    else
      setSignature(new PredSignature(args_types));
  }
  

  //ignoring set mode+sig!!! has to do it separately

  //change old if any
  public String setTag(String tag, int pos) {
    // pos is 1-based; the tag previously there is returned.
    int mypos = pos-1;
    String old = tags[mypos];
    tags[mypos] = tag;
    set_tag_cache(tag, pos);
    return old;
  }

  public String insertTag(String tag, int pos) {
    int mypos = pos-1;
    String old = tags[mypos];
    // Shifts later tags one place right and drops the last one, since the array keeps its length;
    // inserting X at 2 into [a,b,c] gives [a,X,b]. Shifted positions make every cached entry
    // stale, hence the invalidation.
    for (int i=tags.length-1; i>mypos; i--) 
      tags[i] = tags[i-1];
    
    tags[mypos] = tag;
    invalidate_tag_cache();
    return old;
  }

  public String getTag(int pos) {
    return tags[pos - 1];
  }

  public String[] getTags() {
    try {
    // Hands out a copy, so the tags change only through setTag or insertTag.
    return (String[])tags.clone();
    } catch (Exception e) { throw new InternalError(); }
  }

  /**
   * Special tags are answered from the cache when it holds a positive value. Otherwise the scan
   * runs from the end, so the last matching position wins and is cached. "orig" always yields -1
   * from the cache and is therefore always scanned.
   */
  public int getPos(String tag) {
    int pos = cached_tag(tag);
    if (pos>0) return pos;
    for   (int i=tags.length-1; i>=0; i--) {
      if (tag.equals(tags[i])) 
	return set_tag_cache(tag, i+1);
    }
    return -1;
  }

  public Type getType(int pos) {
    return argType(pos);
  }

  public Type[] getTypes(int pos) {
    return argTypes(pos);
  }

  /**
   * An identity comparison: only the shared literal instances match, which is why readResolve
   * restores them.
   */
  public static boolean isOrigTag(String tag) {
    return ("orig" == tag ||
            "var arity"  == tag);
  }

  /**
   * Lists the 1-based positions whose tag is neither orig nor var arity; tags [orig, orig, t st]
   * give [3].
   */
  public int[] getNewPos() {
    int arity = arity();
    int[] newpos = new int[numOfNew()];
    if (newpos.length == 0)
      return newpos;
    for (int i=0, k=0; i<arity; i++) {
      if (!isOrigTag(tags[i])) 
	newpos[k++] = i+1;
    }
    return newpos;
  }
  
  public static int[] getNewPos(Predicate pred) {
    if (pred instanceof TransPred)
      return ((TransPred)pred).getNewPos();
    else
      return new int[0];
  }
  
  public int numOfNew() {
    return arity() - numOfOrig();
  }

  public int numOfOrig() {
    int num = 0;
    for (int i=0; i<tags.length; i++)
      if (isOrigTag(tags[i])) 
	num++;
    return num;
  }

  /**
   * A plain predicate counts all its arguments as original.
   */
  public static int numOfOrig(Predicate pred) {
    if (pred instanceof TransPred)
      return ((TransPred)pred).numOfOrig();
    else
      return pred.arity();
  }

  public TransPred tpExpand(int i) {
    return (TransPred)cloneAndExpand(i);
  }

  /**
   * new_tp lets subclasses return their own type. Tags are copied over the all-orig defaults the
   * name constructor fills in, and positions beyond the current arity get "", marking them new.
   * The signature and mode are then rebuilt from this predicate's, padding the added positions.
   */
  public TransFunctor cloneAndExpand(int i) {
    //new arity
    TransPred p = new_tp(name(), i);

    p.the_orig = the_orig; 
    int orig_arity = arity();
    for (int k=1; k<=orig_arity; k++) 
      p.setTag(getTag(k), k);
    for (int k=orig_arity+1; k<=i; k++) 
      p.setTag("", k);
    
    p.build_sig(getSignature());
    p.build_mode(getMode());
    
    return p;
  }

  protected TransPred new_tp(String name, int arity) {
    return new TransPred(name, arity);
  }

  public Functor getUnderlying() {
    return the_orig;
  }

  public int[] getOrigPos() {
    int num = numOfOrig();
    int[] oripos = new int[num];
    if (num == 0) 
      return oripos;
    for (int i=0, k=0, num_tags=arity(); i<num_tags; i++) {
      if (isOrigTag(tags[i])) 
	oripos[k++] = i+1;
    }
    return oripos;
  }
  
  /**
   * Maps the j-th original argument (1-based) to its position here; tags [t st, orig, orig] with
   * j=2 give 3. Returns -1 when fewer than j positions are original.
   */
  public int getOrigPos(int j) {
    for (int i=0, k=0, num_tags=tags.length; i<num_tags; i++) {
      if (isOrigTag(tags[i])) 
        if ((++k)==j) 
	  return i+1;
    }
    return -1;
  }
  
  /**
   * A plain predicate has only original positions, so the index maps to itself.
   */
  public static int getOrigPos(Predicate pred, int i) {
    if (pred instanceof TransPred) 
      return ((TransPred)pred).getOrigPos(i);   
    else
      return i;
  }

  public boolean origPos(int i) {
    int pos = i-1;
    // Out-of-range positions count as not original.
    if (pos < 0 || pos>=tags.length)
      return false;
    return isOrigTag(tags[pos]);
  }

  /**
   * Non-functor terms have no original positions; a plain functor treats every position as
   * original.
   */
  public static boolean origPos(Term t, int i) {
    if (!(t instanceof Functor))
      return false;
    if (t instanceof TransFunctor) 
      return ((TransFunctor)t).origPos(i);
    else
      return true;
  }

  public static int[] origPos(Predicate pred) {
    if (pred instanceof TransPred) {
      return ((TransPred)pred).getOrigPos();   
    } else {
      int[] arr = new int[pred.arity()];
      for (int i=0; i<arr.length; i++) {
        arr[i] = i+1;
      }
      return arr;
    }
  }

  public static boolean isTemporal(Predicate pred) {
    if (pred instanceof TransPred) {
      TransPred tpred = (TransPred)pred;
      // Temporal means a "t st" tag is present.
      return (tpred.getPos("t st") != -1);
    }
    return false;
  }

  /**
   * True only if there is at least one original position and the mode gives code "f" at each of
   * them. The loop stops at the first original position that has any other code.
   */
  public boolean allOrigFree(Mode mode) {
    int num_matches = 0;
    for (int i=1; i<=tags.length; i++) {
      if (origPos(i)) {
        if (mode.getCode(i).equals("f")) {
          num_matches++;
        } else {
          return false;
        }
      }
    }
    if (num_matches==0) return false;
    else return true;
  }

  /**
   * Builds a predicate of just the original positions, in order, copying each one's tag, types and
   * mode code; tags [t st, orig, orig] yield a 2-ary predicate from positions 2 and 3. Built by
   * the name constructor, it has no underlying predicate.
   */
  public TransPred projOrig() {
    //build array of origpos
    int[] origpos = getOrigPos();
    //new; with orig arity
    TransPred trans = new TransPred(name(), origpos.length);
    //decl for mode type assignment (array of diff)
    Object[] mode_codes = new Object[origpos.length];
    Mode old_mode = getMode();
    //assign tags, types
    for (int i=0, j=1; i<origpos.length; i++, j++) {
      trans.setTag(getTag(origpos[i]), j);
      trans.setType(getTypes(origpos[i]), j);
      mode_codes[i] = old_mode.getCode(origpos[i]);
    }
    //assign mode
    trans.setMode(new Mode(mode_codes));
    return trans;
  }

  protected void invalidate_tag_cache() {
    st_pos = -2;
    en_pos = -2;
    aid_pos = -2;
    ctx_pos = -2;
    vat_pos = -2;
  }

  /**
   * Gives the cached position for a special tag, or -1 for orig and unrecognised tags; any value
   * below 1 means not cached.
   */
  private int cached_tag(String tag) {
    if ("orig" == tag)
      return -1;
    else if ("t st" == tag)
      return st_pos;
    else if ("t en" == tag)
      return en_pos;
    else if ("AID" == tag)
      return aid_pos;
    else if ("CTX" == tag)
      return ctx_pos;
    else if ("var arity" == tag)
      return vat_pos;
    else
      return -1;
  }

  /**
   * Records pos for a special tag and returns pos either way, which lets getPos return through it.
   */
  private int set_tag_cache(String tag, int pos) {
    if ("orig" == tag)
      return pos;
    else if ("t st" == tag)
      st_pos = pos;
    else if ("t en" == tag)
      en_pos = pos;
    else if ("AID" == tag)
      aid_pos = pos;
    else if ("CTX" == tag)
      ctx_pos = pos;
    else if ("var arity" == tag)
      vat_pos = pos;
    return pos;
  }

  /**
   * Deserialized tag strings are new instances, so each known tag is swapped for its literal to
   * keep identity checks working, and the transient cache is rebuilt. Scanning upward lets the
   * last occurrence win, matching getPos.
   */
  protected Object readResolve() throws ObjectStreamException {
    for (int i=0; i<tags.length; i++) {
      String tag = tags[i];
      if (tag!=null && tag!="") {
	if (tag.equals("orig"))
	    tags[i] = "orig";
	else if (tag.equals("t st")) {
	  tags[i] = "t st";
	  st_pos = i + 1;
	}
	else if (tag.equals("t en")) {
	  tags[i] = "t en";   
	  en_pos = i + 1;
	}
	else if (tag.equals("AID")) {
	  tags[i] = "AID";   
	  aid_pos = i + 1;
	}
	else if (tag.equals("CTX")) {
	  tags[i] = "CTX";   
	  ctx_pos = i + 1;
	}
	else if (tag.equals("var arity")) {
	  tags[i] = "var arity";   
	  vat_pos = i + 1;
	}
      }
    }
    return this;
  }

  public String tpDesc() {
    // Signature string followed by the tags.
    String dt = sigString();
    String tagstr = ArrayUtils.toString(tags);
    return (dt+" "+tagstr);
  }

}
