package com.kb.trans.proc;

import com.kb.logic.CNF;
import com.kb.logic.Formula;
import com.kb.logic.Function;
import com.kb.logic.Literal;
import com.kb.logic.Struct;
import com.kb.logic.Subst;
import com.kb.logic.Term;
import com.kb.logic.Variable;
import com.kb.logic.util.CNFList;
import com.kb.logic.util.FormulaBank;
import com.kb.logic.util.FormulaList;
import com.kb.logic.util.FunctList;
import com.kb.logic.util.LitList;
import com.kb.logic.util.MiscLogic;
import com.kb.logic.util.StructHt;
import com.kb.trans.ExistsPred;
import com.kb.trans.ExistsRule;
import com.kb.trans.SKFVar;
import com.kb.trans.util.ExistsPredGenerator;
import com.kb.trans.util.SkolemUtils;
import com.kb.util.MergeRelated;

import java.util.ArrayList;
import java.util.Hashtable;

/**
   SkolemTrans is a TransProc that replaces the skolem function
   literals of a set of formulas by an existential literal, and
   generates the ExistsRule defining that literal.
*/

public class SkolemTrans extends TransProc {
    /**
       the ExistsPredGenerator to use
    */
    private final ExistsPredGenerator the_epg;

    /**
       the SkolemUtils to use
    */
    private final SkolemUtils the_su;

    /**
       to hold the skf functors contained in the inputs
    */
    private final FunctList the_skfs = new FunctList(10);

    /**
       to hold the skf literals contained in the input formulas
    */
    private final LitList skf_lits = new LitList(10);

    /**
       to hold skf literals which should replace the
       formulas antecedent
    */
    private final LitList unique_skf_antes = new LitList(10);

    /**
       to hold skf literals which should replace the
       formulas conclusion
    */
    private final LitList unique_skf_concs = new LitList(10);

    /**
       the input formulas
    */
    private Formula[] the_forms;

    /**
       to be used to bind the skfs whenever possible, such that

       skf0(X) with skf0(a)      -> skf0(a)
    */
    private Term[] skf_terms;

    /**
       tables hold the skolem literals mentioned in the antecedent
       of the i'th input formula
    */
    private StructHt[] ante_hts;

    /**
       tables hold the skolem literals mentioned in the conclusion
       of the i'th input formula
    */
    private StructHt[] conc_hts;

    /**
       the existential literal generated for the input
    */
    private Literal exists_lit;

    /**
       the existental rule generated for the input
    */
    private ExistsRule exists_rule;

    /**
       the formulas which should replace the inputs
    */
    private CNF[] replacing_cnf;

    /**
       constructor takes the ExistsPredGenerator and the SkolemUtils
    */
    public SkolemTrans(ExistsPredGenerator the_epg, SkolemUtils the_su) {
	this.the_epg = the_epg;
	this.the_su = the_su;
    }

    /**
       initialize
    */
    protected final void initialize() {
	super.initialize();
	the_skfs.clear();
	skf_lits.clear();
	unique_skf_antes.clear();
	unique_skf_concs.clear();
	ante_hts     = (StructHt[])null;
	conc_hts     = (StructHt[])null;
	skf_terms    = (Term[])null;
	exists_lit   = (Literal)null;
	exists_rule  = (ExistsRule)null;
	replacing_cnf = null;
    }

    /**
       collect the skfs in mentioned the inputs
    */
    private void register_skfs() {
	for (int i = 0; i < the_forms.length; i++) {
	    collect_skfs(the_forms[i]);
	}
    }

    /**
       adds the skf functors appearing in st to the_skfs
    */
    private void collect_skfs(Struct st) {
	// if struct is a skf term
	if (the_su.isSKFTerm(st)) {
	    Function skf = (Function)st.functor();
	    if (!the_skfs.contains(skf))
		the_skfs.addFunct(skf);
	    // all skfs contained in st are added
	    return;
	}

	Term st_f  = st.functor();
	if (st_f instanceof Struct)
	    collect_skfs((Struct)st_f);

	// Arguments are 1-based, up to and including length().
	for(int i = 1, ln = st.length(); i <= ln; i++) {
	    Term arg = null;
	    if ((arg = st.argAt(i)) instanceof Struct)
		collect_skfs((Struct)arg);
	}
    }

    /**
       collect all the maximally instantiate terms
       over every skf
    */
    private void collect_skf_terms() {
	skf_terms = new Term[the_skfs.size()];
	for (int i = 0; i < the_forms.length; i++) {
	    Term conc_f = the_forms[i].functor();
	    if (conc_f instanceof Struct)
		cst_aux((Struct)conc_f, i); // form is a rule
	    for (int j = 1, ln = the_forms[i].length(); j <= ln; j++)
		cst_aux((Literal)the_forms[i].argAt(j), i);
	}
    }

    /**
       visit terms
    */
    private void cst_aux(Struct st, int form_index) {
	if (the_su.isSKFTerm(st)) {
	    add_skf_term(st, form_index);
	    return; // all st is added as well as its components
	}

	Term st_f = st.functor();
	if (st_f instanceof Struct) // form is a rule
	    cst_aux((Struct)st_f, form_index); 

	Term arg = null;
	for (int j = 1, ln = st.length(); j <= ln; j++) 
	    if ((arg = st.argAt(j)) instanceof Struct)
		cst_aux ((Struct)arg, form_index);
    }

    /**
       add st to skf_terms, substituting userefully
       whearever possible
    */
    private void add_skf_term(Struct st, int form_index) {
	Function skf = (Function)st.functor();
	int index    = the_skfs.size();
	for (int i = 0, ln = the_skfs.size() ; i < ln; i++)
	    if (the_skfs.get(i).equals(skf)) {
		index = i;
		break;
	    }

	Term exist_term = null;
	// The first term met for each skf is kept. Any later term of that skf is unified against it,
	// and the unifier is applied only to the formula being visited. For example, a stored skf0(a)
	// and a later skf0(X) give X bound to a in that formula.
	if ((exist_term = skf_terms[index]) == null) {
	    skf_terms[index] = st;
	} else {
	    Subst   subst = new Subst();
	    // Variables are compared strictly while unifying, and the previous setting is restored
	    // even if unify throws.
	    int       eq  = Variable.useStrict();
	    try {
		st.unify(exist_term,subst);
	    } finally {
		Variable.setEqualitySetting(eq);
	    }
	    the_forms[form_index].applySubst(subst);
	}
    }

    /**
       collect all skf literals in the intput formulas
    */
    private void fill_skf_lits() {
	Literal skf_lit = null;
	for (int i = 0; i < the_forms.length; i++) {
	    Struct clause = (Struct)the_forms[i];
	    for (int j = 1, ln = clause.length(); j <= ln; j++)
		if (the_su.isSKFLiteral(skf_lit = (Literal)clause.argAt(j)))
		    skf_lits.addUniqueCont(skf_lit);
	}
    }

    /**
       build the lookup-tables for each formula's
       antecedent and conclusion
    */
    private void fill_form_tables() {
	ante_hts = new StructHt[the_forms.length];
	conc_hts = new StructHt[the_forms.length];
	for (int i = 0; i < the_forms.length; i++) {
	    ante_hts[i] = build_lit_ht(the_forms[i].antecedents());
	    conc_hts[i] = build_lit_ht(the_forms[i].conclusions());
	}
    }

    /**
       builds and returns a StructHt exhibiting the
       same contents as those is the array, lits
    */
    private StructHt build_lit_ht(Literal[] lits) {
	StructHt ht = new StructHt();
	for (int i = 0; i < lits.length; i++)
	    ht.put(lits[i], lits[i]);
	return ht;
    }

    /**
       returns true iff lit contained in exactly one of the tables
    */
    private boolean inOneHt(Literal lit, Hashtable[] tabs) {
	// Counting stops at the second hit, since that already decides the result.
	int count = 0;
	for (int i = 0; i < tabs.length; i++)
	    if (tabs[i].containsKey(lit)) {
		   count++; 
		   if (count == 2)
		       return false;
	    }
	return count == 1;
    }

    /**
       return true iff lit is contained in none of the tables
    */
    private boolean inNoHt(Literal lit, Hashtable[] tabs) {
	for (int i = 0; i < tabs.length; i++)
	    if (tabs[i].containsKey(lit))
		return false;
	return true;
    }

    /**
       collect the unique lits
    */
    private void ident_unique_skf_lits() {
	// A literal in exactly one antecedent and in no conclusion goes to unique_skf_antes. A literal
	// in exactly one conclusion and in no antecedent goes to unique_skf_concs. All others, such as
	// one in both an antecedent and a conclusion, go to neither.
	for (int i = 0, ln = skf_lits.size(); i < ln; i++) {
	    Literal skf_lit = skf_lits.litAt(i);
	    // lits in exactly one antecedent
	    if (inOneHt(skf_lit, ante_hts)) { 
		// and no conclusions-> can therefore be part of the antecedent
		if (inNoHt(skf_lit, conc_hts)) 
		    unique_skf_antes.addLiteral(skf_lit);
		// lits in exactly one conclusion 
		// and in no antecedents -> it can be a part of the conclusion
	    } else if (inOneHt(skf_lit, conc_hts) && inNoHt(skf_lit, ante_hts))
		unique_skf_concs.addLiteral(skf_lit);
	}
    }

    /**
       returns a skf lit occuring in more than one formula
       if such exists. null is returned otherwise
    */
    private Literal skflit_in_some() {
	// A literal present in both tables of the same formula counts once for that formula. The first
	// literal found in a second formula is returned.
	for (int i = 0, ln = skf_lits.size(); i < ln; i++) {
	    boolean found_one = false;
	    for (int j = 0; j < the_forms.length; j++) {
		Literal skf_lit = skf_lits.litAt(i);
		if (ante_hts[j].containsKey(skf_lit) || 
		    conc_hts[j].containsKey(skf_lit)) {
		    if (found_one)
			return skf_lit;
		    else
			found_one = true;
		}
	    }
	}
	return null;
    }

    /**
       throws a MultiSKFLitException if a skf literal appears in 
       more than one formula
    */
    private void test_for_coverage() throws MultiSKFLitException {
	Literal exception = null;
	if ((exception = skflit_in_some()) != null)
	    throw new MultiSKFLitException ("skf literal found in more than " + 
					    "one input formula.",
					    exception);
    }
    
    /**
       returns the free variables of lits which are not SKFVars
    */
    private Variable[] free_non_skf_vars(Literal[] lits) {
	Variable[] free_vars = MiscLogic.freeVars(lits);
	Variable[] temp = new Variable[free_vars.length];
	int new_index = 0;
	for (int i = 0; i < free_vars.length; i++)
	    if (!(free_vars[i] instanceof SKFVar))
		temp[new_index++] = free_vars[i];
	Variable[] ret_val = new Variable[new_index];
	System.arraycopy(temp,0,ret_val,0,new_index);
	return ret_val;
    }

    /**
       modifies lits such that each skf term is replaced by a unique 
       skf variable. no two skfs may be mapped to the same variable.
    */
    private void replace_skf_terms(Literal[] lits) {
	String var_prefix = SKFVar.SKF_VAR_PRE;

	Variable[] free_vars = MiscLogic.freeVars(lits);
	int suffix = 0;
	// a clashing variable is checked again against the extended prefix
	for (int i = 0; i < free_vars.length; )
	    if (free_vars[i].name().startsWith(var_prefix))
		var_prefix = var_prefix + (suffix++);
	    else
		i++;
	// at this point var prefix has been initalized to SKFVar.SKF_VAR_PRE 
	// plus as many digits as are necessary to prevent
	// a clash with a variable occuring in lits

	StructHt terms_to_vars = new StructHt();

	// There is one SKFVar per skf functor, keyed by the Function. Every term of one skf, whatever
	// its arguments, therefore maps to the same variable, and numbering starts at suffix.
	for (int i = 0, k = suffix, ln = the_skfs.size(); i < ln; i++,k++)
	    terms_to_vars.put(the_skfs.get(i),
			      new SKFVar(var_prefix + k));
	
	for (int i = 0; i < lits.length; i++)
	    rst_aux(lits[i], terms_to_vars);
    }

    /**
       replace all the skfterms in struct with variables
    */
    private void rst_aux(Struct struct, Hashtable skf_tab) {
	Term conc_fun = null;
	if (((conc_fun = struct.functor()) instanceof Struct)) {
	    Struct cf = (Struct)conc_fun;
	    if (the_su.isSKFTerm(cf))
		struct.setFunctor((SKFVar)skf_tab.get(cf.functor()));
	    else
		rst_aux(cf, skf_tab);
	}

	Term[] args = struct.args();
	for (int i = 0; i < args.length; i++)
	    if (args[i] instanceof Struct) {
		Struct sarg = (Struct)args[i];
		if (the_su.isSKFTerm(sarg))
		    struct.replaceArgAt((SKFVar)skf_tab.get(sarg.functor()),(i+1));
		else
		    rst_aux(sarg, skf_tab);
	    }
    }

    /**
       put the pieces together
    */
    private void gen_existential_rule() {
	int antes = unique_skf_antes.size();
	int concs = unique_skf_concs.size();
	int index = 0;

	Literal[] lits = new Literal[antes + concs];

	Literal lit = null;
	// put all the unique skf consecuents into lits
	for (int i = 0; i < concs; i++) {
	    lit = (Literal)unique_skf_concs.litAt(i).deepClone();
	    lits[index++] = lit;
	}
	// put all the unique skf antecedents into lits
	for (int i = 0; i < antes; i++) {
	    lit = (Literal)unique_skf_antes.litAt(i).deepClone();
	    lit.makeNeg();
	    lits[index++] = lit;
	}

	// replace the skfterms in lits
	replace_skf_terms(lits);

	// generate exists predicate to use
	
	Variable [] free_vars = free_non_skf_vars(lits);
	// The exists predicate takes one argument per free variable that is not an SKFVar, so its
	// arity equals free_vars.length.
	ExistsPred exists_pred = the_epg.genEP(free_vars.length);
	exists_lit = new Literal(exists_pred, free_vars);

	// build the rule, ensure distinct vars
	Literal    exists_clone = exists_lit.cloneLit();
	exists_clone.cloneVars();
	exists_rule = new ExistsRule(exists_clone, lits);
	exists_rule.standardizeVars();
    }

    /**
       to generate the replacing formulas
    */
    private void gen_replacing_cnf() {
	CNFList form_list = new CNFList(the_forms.length);
	for (int i = 0 ; i < the_forms.length; i++) {
	    // Each formula is converted to CNF, its skf literals are swapped for the exists literal,
	    // and it is then standardized and canonicalized. This lets equal results be detected under
	    // canonical equality; duplicates are kept once.
	    CNF conv_form = (CNF)the_forms[i].cnfFromFormula();
	    replace_skflits_with_elit(conv_form);
	    conv_form.standardizeVars();
	    conv_form.canonicallize();
	    int eq = Struct.useCanonical();
	    try {
		if (!form_list.contains(conv_form)) 
		    form_list.addFormula(conv_form);
	    } finally {
		Struct.setEqualitySetting(eq);
	    }
	}
	replacing_cnf = form_list.toCNFArray();
    }

    /**
       replaces all skf literal in cform with a clone of exists_lit
    */
    private void replace_skflits_with_elit(Formula cform) {
	Literal skf_lit = null;
	// Iterating from the end keeps the indices of unvisited arguments valid after removeArgAt.
	for (int i = cform.length(); i >= 1; i--)
	    if (the_su.isSKFLiteral(skf_lit = (Literal)cform.argAt(i)))
		cform.removeArgAt(i);
	Literal clone = (Literal)exists_lit.deepClone();
	// Each replacing formula gets fresh variables, so none of them share variables with exists_lit
	// or with each other.
	clone.cloneVars();
	cform.addConc(clone);
    }

    /**
       the main routine
    */   
    protected void trans() throws MultiSKFLitException {
	// Equality is switched to the content setting for the whole run, so the StructHt lookups and
	// contains checks below match literals by content. The previous setting is restored even when
	// test_for_coverage throws.
	int content = Struct.useContent();
	try {
	    // Order matters. skf_terms is sized and indexed from the_skfs, so registration comes
	    // first. Bindings from collect_skf_terms must be applied before fill_skf_lits, so that
	    // bound instances of a literal compare equal. Coverage is tested before any output is
	    // built, so on MultiSKFLitException exists_rule and replacing_cnf stay null.
	    register_skfs();
	    collect_skf_terms();
	    fill_skf_lits();
	    fill_form_tables();
	    ident_unique_skf_lits();
	    test_for_coverage();
	    gen_existential_rule();
	    gen_replacing_cnf();
	} finally {
	    Struct.setEqualitySetting(content);
	}
    }

    /**
       return the formulas input to this Trans,
       after cloning and safe variable renaming
    */
    public final Formula[] getInputFormulas() {
	// This is the internal array itself, including any bindings applied by collect_skf_terms.
	return the_forms;
    }

    /**
       set the formulas in the list as input
    */
    public final void setInputFormulas(ArrayList forms) {
	Formula[] forms_array = new Formula[forms.size()];
	forms.toArray(forms_array);
	setInputFormulas(forms_array);
    }
    
    /**
       set the formulas array as the new input, cloning
       and safely renaming the variables
    */
    public final void setInputFormulas(Formula[] forms) {
	// The inputs are deep-cloned with fresh variables because the transformation applies
	// substitutions to the_forms. The caller's formulas are left unchanged.
	the_forms = new Formula[forms.length];
	for (int i = 0; i < the_forms.length; i++) {
	    the_forms[i] = (Formula)forms[i].deepClone();
	    the_forms[i].cloneVars();
	}
    }

    /**
       back the ExistsRule gen or null
    */
    public final ExistsRule getExistentialRule() {
	return exists_rule;
    }

    /**
       what should replace the_forms
    */
    public final CNF[] getReplacingFormulas() {
	return replacing_cnf;
    }

    /**
       return the skf functors involed
    */
    public final Function[] getTheSKFs() {
	return the_skfs.toFunctArray();
    }

    /**
       returns the formulas mentioned by fb which are related
       to the skolem functors.
       the formulas selected are those returned by formsWithCSAsVec
       for each skolem functor, and not in turn mentioning
       skolem functions as arguments.
       !!!IMPORTANT!!!
       the returned formulas are not cloned!!!
    */
    public final static ArrayList skolemRelatedFormulas(FormulaBank fb, 
							SkolemUtils su) {
	ArrayList all_related     = new ArrayList(500);
	FormulaList form_list = null;
	Function[] skfs = su.getSKFs();
	for (int i = 0; i < skfs.length; i++) {
	    form_list = fb.formsWithCSAsVec(skfs[i]);
	    // The list is walked backwards so that remove(j) does not shift entries still to be
	    // checked.
	    for (int j = form_list.size() - 1; j >= 0; j--)
		if (skfAsArg(form_list.formulaAt(j), su))
		    form_list.remove(j);
	    all_related.add(form_list);
	}
	return MergeRelated.merge(all_related);
    }

    /**
       returns true if st mentions a skolem function as argument
    */    
    public final static boolean skfAsArg(Struct st, SkolemUtils su) {
	Term st_f = st.functor();
	if ((st_f instanceof Struct) && 
	    skfAsArg((Struct)st_f, su))
	    return true;

	Term arg = null;
	for (int i = 1, ln = st.length(); i <= ln; i++) {
	    arg = st.argAt(i);
	    if ((arg instanceof Struct) && 
		skfAsArg((Struct)arg, su))
		return true;
	    else
		if ((arg instanceof Function) &&
		    su.isSKF((Function)arg))
		    return true;
	}
	return false;
    }
}
