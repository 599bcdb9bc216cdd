package com.kb.trans.proc;

import com.kb.logic.ArrayTerm;
import com.kb.logic.Literal;
import com.kb.logic.Predicate;
import com.kb.logic.Rule;
import com.kb.logic.Struct;
import com.kb.logic.Term;
import com.kb.logic.Variable;
import com.kb.logic.util.LitList;
import com.kb.logic.util.MiscLogic;
import com.kb.logic.util.Mode;
import com.kb.logic.util.PredList;
import com.kb.logic.util.RuleList;
import com.kb.logic.util.TermList;
import com.kb.logic.util.VarList;
import com.kb.trans.ChoosingRule;
import com.kb.trans.KBChooseLit;
import com.kb.trans.ModeCondLit;
import com.kb.trans.TransPred;
import com.kb.trans.TransRule;
import com.kb.trans.util.FunctorGenerator;
import com.kb.trans.util.PredTest;

import java.util.Hashtable;

/* class to rule out multiple solutions in slike seq */
public class ChooseTrans extends TransProc {
  public static final String CH_TAG = "choosing";
  /**
   * Per-antecedent status used by sats_conds, indexed 1-based with slot 0 unused: -1 unvisited, 1
   * passes the_symtest, 2 mentions neither choosing variable, 110 paired with a mirror literal.
   * The array grows on demand and is reused between rules.
   */
  private int[] sginfo = new int[25];
  private final FunctorGenerator the_kbg;
  private final Predicate the_dp;
  private final PredTest the_symtest;
  private Rule the_rule; // input
  private TransRule new_rule; // output
  private final RuleList ch_rules = new RuleList();
  /* the position of the common var - same for both literals */
  private int ch_pos;
  /* position of child to be choosen - these will differ for the 2literals */
  private int ch1_pos;
  private int ch2_pos;
  private int diff_pos; // position of diff(x,y) literal (may be -1)
  /* the number of initial common parent args in the 2 ch lits */
  private int num_com;
  /**
   * Holds the 0-based indices of args shared by both choosing literals, in ascending order and
   * padded with -1. merge_args fills it and make_kbc_lit reads it.
   */
  private int[] cinds = new int[10];
  private final VarList the_fvars = new VarList(50);
  private final Hashtable pred_ht = new Hashtable(25);
  private final LitList the_sgs = new LitList(25);
  private final PredList the_ps = new PredList(25);

  public ChooseTrans(FunctorGenerator the_kbg, Predicate the_dp, PredTest the_symtest) {
    this.the_kbg = the_kbg;
    this.the_dp = the_dp;
    this.the_symtest = the_symtest;
  }

  protected final void trans() {
    // When no choosing pair exists, the rule is left as is and new_rule stays as initialize left
    // it.
    if (!has_ch2()) {
      return;
    }
    new_rule = buildTransRule(the_rule);
    handle_ch2();
  }

  private boolean has_ch2() {
    // A single antecedent, or one with no repeated predicate, can hold no choosing pair.
    if (the_rule.anteSize() <= 1 || !contains_double_pred(the_rule)) {
      return false;
    }
    // rule has at least two sgs of the same pred so...
    return determine_choosing_sgs();
  }

  /* determine if there are 2 choosing sgs.
     if true then set ch_pos,ch1_pos,ch2_pos and
     return true;
     otherwise unset the position vars and return
     false.
   */
  private boolean determine_choosing_sgs() {
    int ante_size = the_rule.anteSize();
    init_ps_sgs(the_rule, ante_size);
    // check if there are any two equal preds
    int i, j;
    boolean res = false;
   top:
    for (i = 0; i < ante_size; i++) {
      // the_ps and the_sgs are 0-based while rule positions are 1-based, hence i + 1. The first
      // passing pair wins, so ch1_pos is always below ch2_pos.
      if (TransRule.isOrigAnte(the_rule, i + 1)) { // check if this really is an orig ante
        Predicate act_pd = the_ps.predAt(i);
        for (j = i + 1; j < ante_size; j++) {
          if (act_pd.equals(the_ps.predAt(j))) {
            // now look for possible choosing position
            int tmp_ch_pos = get_choosing_position(the_sgs.litAt(i),
                the_sgs.litAt(j));
            if (tmp_ch_pos != -1) {
              // The positions are stored before sats_conds runs because it reads them. If it
              // fails, later pairs overwrite them.
              ch_pos = tmp_ch_pos;
              ch1_pos = i + 1;
              ch2_pos = j + 1;
              if (sats_conds()) {
                res = true;
                break top;
              }
            }
          }
        }
      }
    }
    // set unset positions and return false
    if (!res) {
      ch_pos = ch1_pos = ch2_pos = -1;
      return false;
    }
    // search for diff(x,y)
    look_for_diff_lit(ante_size);
    return true;
  }

  /* checks if this rule satisfies the other required conditions of the
     algorithm.
   */
  private boolean sats_conds() {
    Term p_arg1 = the_rule.anteAt(ch1_pos).argAt(ch_pos);
    Term p_arg2 = the_rule.anteAt(ch2_pos).argAt(ch_pos);
    int ante_size = the_rule.anteSize();
    // implementation of procedure
    init_sginfo(ante_size + 1);
    sginfo[0] = 0;
    for (int i = 1; i <= ante_size; i++) {
      // Literals already marked as an earlier literal's mirror are not checked again.
      if (sginfo[i] < 0 && TransRule.isOrigAnte(the_rule, i)) {
        Literal cur_sg = the_rule.anteAt(i);
        if (the_symtest.test(cur_sg.pred())) {
          sginfo[i] = 1;
        } else if (cur_sg.containsByCont(p_arg1) || cur_sg.containsByCont(p_arg2)) {
          // A literal mentioning either choosing variable needs a mirror literal; without one the
          // whole pair is rejected.
          int rep_pos = get_rep_sg(cur_sg, p_arg1, p_arg2);
          if (rep_pos == -1) {
            return false;
          } else {
            // Only an unvisited mirror is marked; a status it already has is kept.
            if (sginfo[rep_pos] < 0) {
              sginfo[rep_pos] = 110;
            }
            sginfo[i] = 110;
          }
        } else {
          sginfo[i] = 2;
        }
      }
    }
    // if we have come to this pt. then all are ok
    return true;
  }

  private void init_sginfo(int size) {
    if (sginfo.length < size) {
      sginfo = new int[size];
    }
    for (int i = 0; i < size; i++) {
      sginfo[i] = -1;
    }
  }

  /* return a 1-based index of a representative literal or -1 if
     there is none */
  private int get_rep_sg(Literal lit, Term p_arg1, Term p_arg2) {
    Predicate lit_pd = lit.pred();
    int[] tp_pos = TransPred.getNewPos(lit_pd);
    int ante_size = the_sgs.size();
    for (int i = 0; i < ante_size; i++) {
      if (TransRule.isOrigAnte(the_rule, i + 1)) { // check if this really is an orig ante
        Literal act_sg = the_sgs.litAt(i);
        // Mirrors are searched among literals of the same predicate, skipping lit itself and
        // literals already marked 2.
        if (act_sg != lit && act_sg.pred().equals(lit_pd) && sginfo[i + 1] != 2) { // orig_lit
          // check if the two sgs are equals, taking into account
          // the position symmetrics
          Term[][] subst = {
              {p_arg1, p_arg2},
              {p_arg2, p_arg1}};
          // Both literals must match after swapping the choosing variables, e.g. q(A,Y) and q(B,Y)
          // for choosing variables A and B.
          if (MiscLogic.equalsAfterSub(lit, act_sg, subst, tp_pos)) {
            // set the sg info for the rep sg
            return i + 1;
          }
        }
      }
    }
    return -1;
  }

  private void look_for_diff_lit(int ante_size) {
    // Without a diff predicate, diff_pos stays -1 and the choose literal is built as dont_care.
    if (the_dp == null) {
      return;
    }
    Term on_arg1 = null;
    Term on_arg2 = null;
    Term p_arg1 = the_rule.anteAt(ch1_pos).argAt(ch_pos);
    Term p_arg2 = the_rule.anteAt(ch2_pos).argAt(ch_pos);
    for (int i = 0; i < ante_size; i++) {
      if (TransRule.isOrigAnte(the_rule, i + 1) && the_ps.predAt(i).equals(the_dp)) {
        Struct sg = the_sgs.litAt(i);
        Term sg_arg1 = sg.argAt(1);
        // The pair is accepted either as one 2-element array in the first arg or as exactly two
        // args; other shapes are skipped.
        if (sg_arg1 instanceof ArrayTerm) {
          Struct dp_st = (ArrayTerm) sg_arg1;
          if (dp_st.length() != 2) {
            continue; // proceed to next lit
          } else {
            on_arg1 = dp_st.argAt(1);
            on_arg2 = dp_st.argAt(2);
          }
        } else {
          if (sg.length() != 2) {
            continue; // proceed to next to next lit
          } else {
            on_arg1 = sg_arg1;
            on_arg2 = sg.argAt(2);
          }
        }
        // Either argument order counts, so diff(A,B) and diff(B,A) both match.
        if (on_arg1.equals(p_arg1) && on_arg2.equals(p_arg2)
            || on_arg1.equals(p_arg2) && on_arg2.equals(p_arg1)) {
          diff_pos = i + 1;
          return;
        }
      }
    }
  }

/* tries to find a position pos where the first arg of one lit and
   the second arg of the other lit are variables which have to be
   reversed for the transformation to work (or -1 if none can be
   found)
 */
  private int get_choosing_position(Literal ch1_lit, Literal ch2_lit) {
    int len = ch1_lit.length();
    int pos = -1;
    Predicate pat = ch1_lit.pred();
    Predicate aat = ch2_lit.pred();
    Mode cur_mode = pat.getMode();
    // run over all args
    Term p_arg1 = null;
    Term p_arg2 = null;
    // Terms are compared by content during this scan; the finally block restores the previous
    // setting, even on the early returns.
    int temp = Struct.useContent();
    try {
    for (int i = 1; i <= len; i++) {
      // Exactly one original position may differ, and there both args must be variables whose mode
      // code is neither bound nor "n". Identical literals give -1.
      if (TransPred.origPos(pat, i)) {
        p_arg1 = ch1_lit.argAt(i);
        p_arg2 = ch2_lit.argAt(i);
        if (!p_arg1.equals(p_arg2)) {
          if (pos == -1) {
            if (p_arg1 instanceof Variable && p_arg2 instanceof Variable) {
              Object code = cur_mode.getCode(i);
              if (Mode.isBound(code) || code.equals("n")) {
                return -1;
              }
              pos = i;
            } else {
              return -1;
            }
          } else {
            return -1;
          }
        }
      }
    }
    } finally {
      Struct.setEqualitySetting(temp);
    }
    // is a sane kandidate
    return pos;
  }
  /* determines whether any predicate symbol occurs more than once
     in the antecedent of the rule.
   */
  private boolean contains_double_pred(Rule the_rule) {
    pred_ht.clear();
    // determine if there are any double preds
    Predicate pd;
    int ante_size = the_rule.anteSize();
    for (int i = 1; i <= ante_size; i++) {
      // if the put returns non null surely the key is a dup pd
      if (pred_ht.put(pd = the_rule.anteAt(i).pred(), pd) != null) {
        return true;
      }
    }
    // if we have come to this pos all is ok
    return false;
  }

  private void handle_ch2() {
    new_rule.instAnonVars();
    // get the old cl's
    Literal aat_cl = new_rule.removeAnteAt(ch2_pos);
    Literal pat_cl = new_rule.removeAnteAt(ch1_pos);
    // generate the new sg
    TermList n_args = merge_args(pat_cl, aat_cl);
    // handle the optional diff lit
    Literal diff_lit = null;
    if (diff_pos != -1) {
      // The diff position moves back once for each choosing literal removed before it, e.g.
      // ch1_pos 2, ch2_pos 4 and diff_pos 5 give 3.
      int rem_pos = diff_pos;
      if (ch1_pos < diff_pos) {
        rem_pos--;
      }
      if (ch2_pos < diff_pos) {
        rem_pos--;
      }
      diff_lit = new_rule.removeAnteAt(rem_pos);
    }
    Predicate pd = (Predicate) the_kbg.generate(n_args.size());
    Literal new_sg = new Literal(pd, n_args);
    // Separate deep clones give the rewritten rule and each choosing rule its own instance before
    // standardizeVars runs on them.
    Literal n_pos_int = (Literal) new_sg.deepClone();
    Literal n_neg_int = (Literal) new_sg.deepClone();
    new_rule.insertAnteAt(n_neg_int, ch1_pos, ChooseTrans.CH_TAG);
    new_rule.standardizeVars();
    // pat_cl.length() is the 0-based index of aat's choosing arg in the merged list, which holds
    // the common args, then pat's choosing and other args, then aat's.
    int n_com = pat_cl.length();
    ModeCondLit n_pos_mcl = make_mcl1(new_sg, n_com);
    ModeCondLit n_neg_mcl = make_mcl2(n_pos_int, n_com);
    // The choose literal is don't-care only when no diff literal was found.
    KBChooseLit kbc_lit = make_kbc_lit(new_sg, (diff_lit == null));
    LitList one_ante = new LitList(kbc_lit);
    ChoosingRule pos_rule = new ChoosingRule(new_sg, one_ante);
    pos_rule.setMCL(n_pos_mcl);
    pos_rule.standardizeVars();
    ch_rules.addRule(pos_rule);
    LitList n_ante = new LitList();
    n_ante.addLit(pat_cl);
    n_ante.addLit(aat_cl);
    if (diff_lit != null) {
      n_ante.addLit(diff_lit);
    }
    ChoosingRule neg_rule = new ChoosingRule(n_pos_int, n_ante);
    neg_rule.setMCL(n_neg_mcl);
    neg_rule.standardizeVars();
    ch_rules.addRule(neg_rule);
  }

  private KBChooseLit make_kbc_lit(Literal sg, boolean dont_care) {
    Term[] sg_args = sg.args();
    // This is cloned from the input rule, since new_rule has already lost this literal.
    Struct loop_cl = (Literal) the_rule.anteAt(ch1_pos).deepClone();
    int len = loop_cl.length();
    // note that (len,num_com) are alway preiously nonempty
    int num_fvars = len - num_com;
    Term[] one_atup = new Term[num_fvars];
    Term[] two_atup = new Term[num_fvars];
    // one_atup takes pat's choosing and other args (indices num_com to len-1), and two_atup takes
    // aat's (from len on). Both hold len - num_com terms.
    for (int i = num_com, j = 0; i < len; i++, j++) {
      one_atup[j] = sg_args[i];
    }
    for (int i = len, j = 0; i < sg_args.length; i++, j++) {
      two_atup[j] = sg_args[i];
    }
    //Note : currently cinds[0..num_com-1] hold the info
    // determine the new free vars;
    the_fvars.clear();
    sg.freeVars(the_fvars);
    loop_cl.freeVars(the_fvars);
    Variable[] new_vars = MiscLogic.newVars(num_fvars, "W", the_fvars);
    int cinds_pos = 0;
    int vars_pos = 0;
    // replace all non-common args by new vars
    for (int i = 1; i <= len; i++) {
      // cinds is ascending and padded with -1, so past the last common index nothing matches and
      // the rest get fresh variables. The choosing arg is never common, so it is always replaced.
      if (i == cinds[cinds_pos] + 1) {
        cinds_pos++;
      } else {
        loop_cl.replaceArgAt(new_vars[vars_pos++], i);
      }
    }
    ArrayTerm one_arg = new ArrayTerm(one_atup);
    ArrayTerm two_arg = new ArrayTerm(two_atup);
    // first_arg consists of only pairs
    ArrayTerm final_arg = new ArrayTerm(new ArrayTerm[]{one_arg, two_arg});
    ArrayTerm free_vars = new ArrayTerm(new_vars);
    KBChooseLit kbc_lit = new KBChooseLit(free_vars, loop_cl, final_arg, dont_care);
    return kbc_lit;
  }

  /**
   * Mode for the positive choosing rule: common args bound, both choosing args free (at num_com
   * and n_com), all else any. Example: X,A,Y,B,Z with num_com 1 and n_com 3 gives b,f,a,f,a.
   */
  private ModeCondLit make_mcl1(Literal sg, int n_com) {
    // generate mcl for the 1st ch. sg
    String[] arr = new String[sg.length()];
    //  first few as bound
    for (int i = 0; i < num_com; i++) {
      arr[i] = "b";
    }
    // the next one is FREE
    arr[num_com] = "f";
    // the next few are ANYs
    for (int i = num_com + 1; i < n_com; i++) {
      arr[i] = "a";
    }
    // now the FREE for the real child pos
    arr[n_com] = "f";
    // and again ANYs
    for (int i = n_com + 1; i < arr.length; i++) {
      arr[i] = "a";
    }
    // determine the mode
    Mode n_pos_mode = new Mode(arr);
    ModeCondLit n_pos_mcl = new ModeCondLit(sg, n_pos_mode);
    return n_pos_mcl;
  }

  /**
   * Three alternative modes: the common args free; pat's choosing arg bound; or aat's choosing arg
   * bound.
   */
  private ModeCondLit make_mcl2(Literal sg, int n_com) {
    int sg_len = sg.length();
    Mode r_mode = null;
    {
      // first num_com args free, the rest any
      Object[] m_set = new Object[sg_len];
      for (int i = 0; i < num_com; i++) {
        m_set[i] = "f";
      }
      for (int i = num_com; i < sg_len; i++) {
        m_set[i] = "a";
      }
      r_mode = new Mode(m_set);
    }
    Mode neg_mode = null;
    {
      Object[] m_set = new Object[sg_len];
      for (int i = 0; i < sg_len; i++) {
        m_set[i] = "a";
      }
      m_set[num_com] = "b";
      neg_mode = new Mode(m_set);
    }
    // mode for appropiate child
    Mode ch_mode = null;
    {
      Object[] m_set = new Object[sg_len];
      for (int i = 0; i < sg_len; i++) {
        m_set[i] = "a";
      }
      m_set[n_com] = "b";
      ch_mode = new Mode(m_set);
    }
    ModeCondLit mcl = new ModeCondLit(sg);
    mcl.add(r_mode);
    mcl.add(neg_mode);
    mcl.add(ch_mode);
    return mcl;
  }

/* merges the args of the two choosing lits: the common args first,
   then the choosing arg and the other args of pat_lit, then the
   choosing arg and the other args of aat_lit.
   sets num_com and cinds accordingly.
 */
  private TermList merge_args(Literal pat_lit, Literal aat_lit) {
    // ch_pos is 1-based, while the arrays here are 0-based.
    int act_pos = ch_pos - 1;
    Term[] pat_args = pat_lit.args();
    Term[] aat_args = aat_lit.args();
    // same length no need to check
    init_cinds(pat_args.length + 1);
    int counter = -1;
    TermList final_arg = new TermList(pat_args.length + aat_args.length);
    // Example: p(X,A,Y) and p(X,B,Z) with ch_pos 2 give X, A, Y, B, Z and num_com 1.
    final_arg.addTerm(pat_args[act_pos]);
    // loop through all common args
    int temp = Struct.useContent();
    try {
      for (int i = 0; i < pat_args.length; i++) {
        if (i != act_pos) {
          if (pat_args[i].equals(aat_args[i])) {
            cinds[++counter] = i;
          } else {
            final_arg.addTerm(pat_args[i]);
          }
        }
      }
    } finally {
      Struct.setEqualitySetting(temp);
    }
    // get the aat args in the right order.
    final_arg.addTerm(aat_args[act_pos]);
    // loop through the aat_args.
    int l = 0;
    for (int i = 0; i < aat_args.length; i++) {
      if (i != act_pos) {
        // cinds is ascending, so l walks it in step with i to skip the common args.
        if (i != cinds[l]) {
          final_arg.addTerm(aat_args[i]);
        } else {
          l++;
        }
      }
    }
    for (int i = counter; i >= 0; i--) {
      // put the common args in front
      final_arg.insertTermAt(pat_args[cinds[i]], 0);
    }
    // note the counter pos + 1 = n_com
    num_com = counter + 1;
    return final_arg;
  }

  protected final void initialize() {
    super.initialize();
    new_rule = null;
    ch_rules.clear();
    // special values of ch_pos,ch1_pos,ch2_pos & num_com to mark that
    // that has not been initialized
    ch_pos = ch1_pos = ch2_pos = -1;
    diff_pos = -1;
    num_com = -1;
  }

  private void init_ps_sgs(Rule the_rule, int ante_size) {
    the_ps.clear();
    the_sgs.clear();
    for (int i = 1; i <= ante_size; i++) {
      Literal act_lit = the_rule.anteAt(i);
      the_ps.addPred(act_lit.pred());
      the_sgs.addLiteral(act_lit);
    }
  }

  private void init_cinds(int size) {
    if (cinds.length < size) {
      cinds = new int[size];
    }
    for (int i = 0; i < cinds.length; i++) {
      cinds[i] = -1;
    }
  }

  /** set the rule for transforming */
  public void setInput(Rule the_rule) {
    this.the_rule = the_rule;
  }

  public Rule getInput() {
    return the_rule;
  }

  /** get the transformed rule; this method can be
    called after trans() has been applied */
  public final TransRule getResult() {
    return new_rule;
  }

  /** get the array of splited rules. It will be null,
   if trans() has not been called. An empty rule set will
   be interpreted as null, ie. that no splited rules occured */
  public final ChoosingRule[] getChoosingRules() {
    if (ch_rules.size() == 0) {
      return null;
    }
    ChoosingRule[] cls = new ChoosingRule[ch_rules.size()];
    ch_rules.toArray(cls);
    return cls;
  }
}
