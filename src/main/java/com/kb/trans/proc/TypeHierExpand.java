/*
 * Turns a type hierarchy into binary literals: with anc_blg, one literal for each type and each of
 * its ancestors, and, when dir_blg is set, one for each type and each direct supertype.
 * translate() empties both lists through initialize and trans fills them again. The hierarchy must
 * be supplied by the constructor or setTypeHier before running. Results are read through
 * ancLiterals and dirLiterals.
 */
package com.kb.trans.proc;

import com.kb.logic.Type;
import com.kb.logic.util.LitEnum;
import com.kb.logic.util.LitList;
import com.kb.logic.util.TypeHierarchy;
import com.kb.trans.util.BinaryLiteralGenerator;

import java.util.Enumeration;

public class TypeHierExpand extends TransProc {
  private BinaryLiteralGenerator anc_blg;
  private BinaryLiteralGenerator dir_blg;
  private TypeHierarchy the_th;
  private LitList anc_facts = new LitList();
  private LitList dir_facts = new LitList();

  public TypeHierExpand(BinaryLiteralGenerator anc_blg) {
    this(anc_blg, null, null);
  }

  public TypeHierExpand(BinaryLiteralGenerator anc_blg,
			BinaryLiteralGenerator dir_blg) {
    this(anc_blg, dir_blg, null);
  }

  public TypeHierExpand(BinaryLiteralGenerator anc_blg,
			BinaryLiteralGenerator dir_blg,
			TypeHierarchy the_hier) {
    this.anc_blg = anc_blg;
    this.dir_blg = dir_blg;
    this.the_th = the_hier;
  }

  protected void initialize() {
    anc_facts.clear();
    dir_facts.clear();
  }

  protected void trans() {
    // The count from preComputeAncestors serves only as a capacity hint; zero or less leaves the
    // list unsized.
    int stage1 = the_th.preComputeAncestors();
    Type[] anc;

    /* ancestors: transitive closure. */
    if (stage1 > 0) {
      anc_facts.ensureCapacity(stage1);
    }

    for (Enumeration enum_the_th = the_th.types();
	 enum_the_th.hasMoreElements();) {
      Type sub = (Type)enum_the_th.nextElement();

      anc = the_th.allSupers(sub);

      for (int i = 0; i < anc.length; ++i) {
	// Generators receive the subtype first and the supertype second.
	anc_facts.addLit(anc_blg.gen(sub, anc[i]));
      }
    }
    
    /* direct supertypes. */
    if (dir_blg == null) {
      // Without dir_blg only ancestor literals are produced, and dir_facts stays empty after
      // initialize.
      return;
    }

    Type[] dir;
    // sizeOfE is used as the capacity for the direct pairs.
    dir_facts.ensureCapacity(the_th.sizeOfE());

    for (Enumeration enum_the_th = the_th.types();
	 enum_the_th.hasMoreElements();) {
      Type sub = (Type)enum_the_th.nextElement();

      dir = the_th.supertypes(sub);

      for (int i = 0; i < dir.length; ++i) {
	dir_facts.addLit(dir_blg.gen(sub, dir[i]));
      }
    }
  }

  public void setTypeHier(TypeHierarchy the_th) {
    this.the_th = the_th;
  }

  public TypeHierarchy getTypeHier() {
    return the_th;
  }

  public LitEnum ancLiterals() {
    return anc_facts.literals();
  }

  public LitEnum dirLiterals() {
    return dir_facts.literals();
  }
}
