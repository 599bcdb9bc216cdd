package com.kb.trans.util;

import com.kb.gui.KBIFrame;
import com.kb.logic.Formula;
import com.kb.logic.Literal;
import com.kb.logic.Predicate;
import com.kb.logic.Rule;
import com.kb.logic.Term;
import com.kb.logic.depgraph.DGEdge;
import com.kb.logic.depgraph.DGVertex;
import com.kb.logic.depgraph.DependencyGraph;
import com.kb.logic.depgraph.SkipStratException;
import com.kb.logic.depgraph.StratAction;
import com.kb.logic.depgraph.StratUpdate;
import com.kb.logic.util.PredList;
import com.kb.logic.util.RuleList;
import com.kb.trans.NegPred;
import com.kb.trans.NegRule;
import com.kb.trans.UnlessPred;
import com.kb.trans.gui.SiftingDialog;
import com.kb.trans.proc.SiftTrans;
import com.kb.util.ArrayUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JOptionPane;

/**
 * strat action which picks an upper rule,  intermediate rules
 * and lower rules out of a cycle involving UnlessPreds or
 * negated recursion,  lets the user accept or reject them,
 * and applies SiftTrans.  On success the rules are replaced
 * and a SkipStratException is thrown.
 */
public class SiftingSA implements StratAction
{
  private LayerPredGenerator the_lpg;
  
  /**
   * The graph supplies out-formulas for candidate rules; the update receives replaced and added
   * rules.
   */
  private DependencyGraph the_dg;
  private StratUpdate the_su;
// point of current intervention
  private Rule upper, inters[], lowers[];
// cycle filled-in at each sa call
  private DGEdge[] the_cycle;
  /**
   * Set only by the dialog buttons; initialize clears it for each cycle.
   */
  private boolean reject_cycle = false;

  public SiftingSA( LayerPredGenerator lpred_gen,
                    DependencyGraph dg,  StratUpdate su)
   { the_lpg = lpred_gen;
     the_dg = dg; the_su = su;
    }

  /**
   * Runs on every call so that rules picked for an earlier cycle never carry over.
   */
  private void initialize( )
   { upper = null;  inters = null;  lowers = null;
     reject_cycle = false;
    }
  
  /**
   * Returns null when the cycle has no candidate, the user rejects it, or the translation fails.
   * On success the rules are replaced and SkipStratException is thrown instead of returning.
   */
  public Formula[] breakCycle( DGEdge[] constraints ) 
   throws SkipStratException
   { the_cycle = constraints;
     initialize( );
     // aCandidate fills upper, inters and lowers, which the dialog and the translation then use.
     if ( ! aCandidate() )
      return(null);
     
     SiftingDialog sd = create_sdialog( );
     sd.pack();
     sd.setVisible(true);
     boolean neg_only = sd.getNegsOnly();
     sd.dispose();
     // Closing the dialog without pressing either button leaves this false, so it is treated as
     // acceptance.
     if ( reject_cycle )
      return null;
     SiftTrans tr = new SiftTrans( the_lpg );
     tr.setUpperRule( upper );
     tr.setIntermediateRules( inters );
     tr.setLowerRules( lowers );
     tr.negativesOnly( neg_only );
     // Rules are replaced before the throw, because the throw ends the call.
     if ( tr.translate() )
      { replace_rules(tr);
        StringBuffer sb = new StringBuffer().append("applied ")
         .append( "SiftTrans" );
        throw new SkipStratException( sb.toString(), 0 );
       }
     else
      display_problem(tr);
    
    return null;
   }
   
  /**
   * Requires every cycle formula to be a Rule. Tries the UnlessPred case first, then immediate
   * negative recursion. The latter is accepted only if upper concludes a Predicate and some lower
   * rules exist.
   */
  private boolean aCandidate( )
   { Formula f;
   
     for ( int i = 0;  i < the_cycle.length;  i++ )
      { f = the_cycle[i].getFormula();
        if ( ! (f instanceof Rule) )
         return(false);
       }
   
// now test the cycle for rules with U and
// with NU and being negated...
     UnlessPred up = null;
     // The loop body is empty; it stops at the first rule that has a qualifying UnlessPred
     // antecedent.
     for ( int i = 0;  
           i < the_cycle.length  &&
               (up=has_upred((Rule)the_cycle[i].getFormula(),null))
                == null;  i++ );
     // When an UnlessPred is found, set_rules alone decides; the negative recursion case is not
     // tried.
     if ( up != null )
      return(set_rules(up));
   
// if no U case,  step to find rules with NU and 
// N in the cycle.
     for ( int i = 0;  
           i < the_cycle.length &&
               ! is_imm_nrec((Rule)the_cycle[i].getFormula());
           i++ );
  // don't allow conclusion to be unless pred...(?)       
     if ( upper != null  && 
          upper.conclusion().functor() instanceof Predicate )
      { lowers = get_all_rules( upper.headPred(), null );
        // Lower rules are the cycle rules other than upper and inters, plus rules leaving upper's
        // head predicate. If none remain, the candidate is dropped.
        if ( lowers == null  ||  lowers.length == 0 )
         { upper = null;  lowers = null; return(false); }
        else
         return(true);
       }
     else
      { upper = null;  inters = null;  return(false); }
    }
    
// if the r has N as a subgoal call it the_upper,  
// NR as intermed.
  private boolean is_imm_nrec( Rule r )
   { Literal subg;
     // Scans negated antecedents. One with the rule's own conclusion functor makes r the upper
     // rule with no intermediates. A NegPred antecedent counts only if some cycle edge runs from
     // it to the conclusion, and that edge's rule becomes the single intermediate.
     Term f, the_f = r.conclusion().functor();
     
    int as = r.anteSize();
    // Antecedents are indexed from 1 to anteSize.
    for ( int i = 1;  i <= as;  i++ )
     { subg = r.anteAt(i);
       if ( subg.isPos() ) continue;
       f = subg.functor();
       if ( f.equals( the_f ) )
        { upper = r;  inters = null; return(true); }
       else
        { if ( ! ( f instanceof NegPred ) )
           continue;
        }
       // j starts at -1 because the condition increments before testing. j equals the cycle length
       // when no edge matched.
       int j = -1;
        
       while ( ++j < the_cycle.length  &&
               ! ( the_cycle[j].src().label().equals(f) &&
                  the_cycle[j].dst().label().equals(the_f) ) );
     
      // A NegPred antecedent with no matching edge does not end the scan; later antecedents are
      // still tried.
      if ( j < the_cycle.length )
       { upper = r;
         inters = new Rule[1];
         inters[0]  = (Rule)the_cycle[j].getFormula();
         return(true);
        }
    }
    
    return(false);
   }
    
// returns the first UnlessPred (u,  if given) among the
// antecedents of r which is negated,  or any one if r is
// a NegRule.
  private UnlessPred has_upred( Rule r,  UnlessPred u )
   { Literal ls[] = r.antecedents();
   
     // In an ordinary rule, positive UnlessPred literals are skipped rather than ending the
     // search.
     for ( int i = 0;  i < ls.length;  i++ )
      { if ( (((ls[i].functor()) instanceof UnlessPred)) )
         { if ( u != null )
            { if ( ls[i].functor().equals(u) )
               { if ( ! ( ls[i].isNeg() || 
                          r instanceof NegRule ) )
                  continue;
                else
                 return((UnlessPred)ls[i].functor());
                }
             }
            else
// if not checking if rule has a particular U,  check that
// it is negated
             { if ( ! ( ls[i].isNeg() || r instanceof NegRule ) )
                continue;
             
              return((UnlessPred)ls[i].functor());
             }
          }
       }
   
     return(null);
    }
  
  /**
   * The upper rule is the first rule in cycle order, other than a NegRule, that has a negated up
   * antecedent or any npr antecedent and concludes a Predicate p. Returns false when there is
   * none.
   */
  private boolean set_rules( UnlessPred up )
   { NegPred npr[] = collect_npreds( up );
     RuleList interm = null, lowest = null;
     Predicate p = null;
     upper = null;
   
// locate first in order upper rule.  note that rules
// that are negative are not candidates for the_upper
     for ( int i = 0;  i < the_cycle.length;  i++ )
      { Rule r = (Rule)the_cycle[i].getFormula();
        if ( r instanceof NegRule )
         continue;
        if ( has_upred(r, up) != null  ||
             has_npred(r, npr) )
         { Term t = r.conclusion().functor();
           // A qualifying rule whose conclusion is not a Predicate is passed over.
           if ( t instanceof Predicate )
            { upper = r;
              p = (Predicate)t;
              break;
             }
         }
       }
      
     if ( upper == null )
      return(false);
     else
      { interm = new RuleList( the_cycle.length );
        lowest = new RuleList( the_cycle.length );
        // Candidates also include rules leaving up and p in the dependency graph, not only cycle
        // rules.
        Rule[] rs = get_all_rules( p, up );
// segment rules into interm and lowest rules,  with 
// lowest rules conclusion concluding p,  and intermediate
// rules conclusions being U's.
        Term t;
        // Rules concluding neither p nor up are dropped, and so are up rules with no p antecedent.
        for ( int i = 0;  i < rs.length;  i++ )
         { t = rs[i].conclusion().functor();
           if ( t.equals(p) )
            lowest.addRule( rs[i] );
           else
            { if ( t.equals(up)  &&
                   rs[i].anteFunctor(p) )
               interm.addRule( rs[i] );
            }
         }
// lower rules = rules with P as conclusion
        lowers = lowest.toRuleArray();
// intermediate rules = rules with U as conclusion and
// P in antes
        inters = interm.toRuleArray();
      }
     
     return(true);
    }
    
  /**
   * Matches on the functor alone, whether or not the literal is negated.
   */
  private boolean has_npred( Rule r,  NegPred npr[] )
   { Literal ls[] = r.antecedents();
   
     for ( int i = 0;  i < ls.length;  i++ )
      for ( int j = 0;  j < npr.length;  j++ )
       if ( ls[i].functor().equals(npr[j]) )
        return(true);
     
     return(false);
    }
  
  /**
   * Gathers the NegPred conclusions, indexed from 1 to concSize, of cycle rules that have up among
   * their antecedents. addUnique keeps each one once.
   */
  private NegPred[] collect_npreds( UnlessPred up )
   { PredList npl = new PredList(the_cycle.length);
     Formula f;
     Term t;
     NegPred[] retval;
    
     for ( int i = 0;  i < the_cycle.length;  i++ )
      if ( ((f=the_cycle[i].getFormula()) instanceof Rule) &&
           f.anteFunctor(up) )
       { for ( int j = 1, cs = f.concSize();
               j <= cs;  j++ )
         if ( ((t=f.concAt(j).functor()) instanceof NegPred) )
          npl.addUnique( (NegPred)t );
         }
      retval = new NegPred[npl.size()];
      npl.toArray(retval);
      
      return( retval );
   }
   
  /**
   * Out-formulas are filtered only against upper, so an intermediate rule reached that way is
   * kept. addUnique prevents duplicates.
   */
  private Rule[] get_all_rules( Predicate p,  UnlessPred u )
   { Rule r;
     RuleList rl = new RuleList(the_cycle.length);
     
// collect rules directly in the cycle,  except for those
// assigned to upper/intermediate rule
    for ( int i = 0;  i < the_cycle.length;  i++ )
     { if ( (r=(Rule)the_cycle[i].getFormula()) == upper ||
            ArrayUtils.contains(inters,r) )
        continue;
     
       rl.addUnique( (Rule)the_cycle[i].getFormula() );
      }
      
// add the out-formulas of U in the dependency graph
   if ( u != null )
    { DGVertex dgv = the_dg.getDGVertex( u );
      Formula[] fs = the_dg.getOutFormulas( dgv );
      for ( int i = 0;  i < fs.length;  i++ )
       if ( ! (fs[i] instanceof Rule) ||
            fs[i] == upper )
        continue;
       else
        rl.addUnique( (Rule)fs[i] );
     }
     
// add the out-formulas of P in the dependency graph
    DGVertex dgv = the_dg.getDGVertex( p );
    Formula[] fs = the_dg.getOutFormulas( dgv );
    for ( int i = 0;  i < fs.length;  i++ )
     if ( (! (fs[i] instanceof Rule)) ||
          (fs[i] == upper) )
      continue;
     else
      rl.addUnique( (Rule)fs[i] );
      
    return(rl.toRuleArray());
   }
     
   /**
    * Accept clears reject_cycle and reject sets it. Both only hide the dialog; breakCycle disposes
    * of it.
    */
   private SiftingDialog create_sdialog( )
    { final SiftingDialog sd = new SiftingDialog( upper, inters,
            lowers, true );
      
      sd.getAcceptB().addActionListener( new ActionListener()
{
 public void actionPerformed( ActionEvent ae )
  { reject_cycle = false;
    sd.setVisible(false);
   }
});

      sd.getRejectB().addActionListener( new ActionListener()
{
  public void actionPerformed( ActionEvent ae )
   { reject_cycle = true;
     sd.setVisible( false );
    }
});

      return(sd);
     }
     
    /**
     * The message holds the thrown exception's message followed by its full stack trace, or
     * "nothing thrown".
     */
    private void display_problem( SiftTrans tr )
     { StringBuffer msg = new StringBuffer(200)
        .append( "SiftTrans failed:\n" );
       Throwable t = tr.getThrown();
       if ( t != null )
        { msg.append( t.getMessage() );
          StringWriter sw = new StringWriter();
          t.printStackTrace( new PrintWriter(sw) );
          msg.append( sw.toString() );
         }
      else
       msg.append( "nothing thrown" );
   
      JOptionPane.showMessageDialog( new KBIFrame(), 
               msg.toString(), "Sifting Error", JOptionPane.ERROR_MESSAGE );
     }
     
   /**
    * Replacement is by position: the i-th new rule replaces the i-th old one. The returned arrays
    * must therefore not be longer than inters and lowers. The bridge rule is always added last.
    */
   private void replace_rules( SiftTrans tr )
    { Rule r = tr.getNewUpper();
      Rule[] rs = tr.getNewInters(),  rss = tr.getNewLowers();
    
      if ( r != null )
       the_su.update( upper, r, this );
    
      if ( rs != null )
       for ( int i = 0;  i < rs.length;  i++ )
        the_su.update( inters[i], rs[i], this );
    
      if ( rss != null )
       for ( int i = 0; i < rss.length;  i++ )
        the_su.update( lowers[i], rss[i], this );
   
      the_su.add( tr.getBridgeRule(), this );
     }
     
  public String name( )
   { return "Sifting"; }
 
}
