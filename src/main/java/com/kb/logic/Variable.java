package com.kb.logic;

import com.kb.logic.util.VarList;

/**
 * This class represents the variables of the logic language.
 *
 * There are currently three ways of comparing Variable objects for equality:
 *   - strict equality, where two variables are equal only if they are the same
 *     object;
 *   - content equality, where Variables are equal if their names (Strings) are
 *   equal;
 *   - canonical equality, where Variables are equal if they have equal canonical
 *   names.
 *
 * The default is "content equality". The setting may be changed
 * by calling  setEqualitySetting(int __setting), or by using one of the
 * "convenience" methods useCanonical() and  useContent() and useStrict().
 * When using canonical equality, the canonical name must have been set.
 */

public class Variable implements Term {
  
                 /** These are Constants specifying the type of equality
                     which is currently set. */
                 
                 public static final int STRICT = 0;
                 
                 /**
                  * Only STRICT, CONTENT and CANONICAL are valid settings. setEqualitySetting
                  * throws LogicError for any other int.
                  */
                 public static final int CONTENT = -1;
                 
                 public static final int CANONICAL = -2;
                 /** The current setting. */
                 protected static int _equality_setting_ = CONTENT;
                 
                 
                 
                 /**
                  * Current name. CONTENT equality, hashCode, hasName, compareTo and toPrologString
                  * read it, and rename changes only this field.
                  */
                 private String the_name;
                 
                 /**
                  * Name that restoreName goes back to. Only the constructor and setName change it.
                  */
                 private String orig_name;
                 
                 /**
                  * Stays null until setCanonicalName is called. Under CANONICAL, equals and
                  * hashCode dereference it, so it must be set before switching to that setting.
                  */
                 private String canon_name;
                 
                 
                 /** @param __name the original and actual name of this variable.*/
                 public Variable(String __name) {
                    the_name = __name;
                    orig_name = the_name;
                    canon_name = null;
                 }
                 
                 public String name() {
                    return the_name;
                 }
                 
                 //================= interface com.kb.logic.Expression ==============
                 public String getName() {
                    return name();
                 }
                 
                 //==================================================================
                 public void rename(String __newname) {
                    // Changes only the current name. getOriginalName and restoreName still see the
                    // old original.
                    the_name = __newname;
                 }
                 
                 public String getOriginalName() {
                    return orig_name;
                 }
                 
                 public void restoreName() {
                    // Undoes every rename since the last setName or construction.
                    the_name = orig_name;
                 }
                 
                 /** Sets the original and actual name of the variable
                  * instance to the given String. */
                 public void setName(String __name) {
                    // Both fields change, so a later restoreName keeps this name.
                    the_name = __name;
                    orig_name = __name;
                 }
                 
                 public boolean hasName(String __test_name) {
                    // Compares the current name, not the original one.
                    return the_name.equals(__test_name);
                 }
                 
                 
                 //================= interface com.kb.logic.Expression ==============
                 /** Always returns false.*/
                 public boolean isGround() {
                    return false;
                 }
                 
                 public Variable[] freeVars() {
                    // Returns a new one-element array on each call.
                    return new Variable[]{this};
                 }
                 
                 public void freeVars(VarList to_add_to) {
                    // Adds this only when absent, so repeated calls keep each variable once, as
                    // judged by the list's contains.
                    if(!to_add_to.contains(this)) {
                       to_add_to.add(this);
                    }
                    
                 }
                 
                 public  boolean unify(Expression __e,
                                       Subst __s) {
                                          Term __t;
                                          // A bound variable acts as its binding: e is unified
                                          // with the bound term instead of with this.
                                          if ( ( __t = __s.substFor( this ) ) != null ) {
                                             return __e.unify( __t, __s );
                                          }
                                          else {
                                             // An unbound variable always unifies by binding to e.
                                             // The cast throws ClassCastException when e is not a
                                             // Term.
                                             __s.addSubst( this, (Term) __e );
                                             return true;
                                          }
                                       }
                                       
                                       public boolean isVariant(Expression __e ) {
                                          // Any two variables are variants, whatever their names.
                                          return __e instanceof Variable;
                                       }
                                       
                                       public  boolean subsumes( Expression __e ) {
                                          // A variable subsumes every expression.
                                          return true;
                                       }
                                       
                                       
                                       /** Sets equality setting, that is, changes how a Variable object responds
                                        to queries such as <code>equals()</code>, <code>hashCode()</code> etc.
                                        If the "strict" or the "content" setting is set, then the canon_name 
                                        will not be taken into account. Default is "content".
                                        PRE: if setting_ == CANONICAL, the canon_name must be set.
                                        @return previous equality setting.*/
                                       public static int setEqualitySetting(int setting_) {
                                          if ((setting_ != STRICT) && (setting_ != CONTENT) && (setting_ != CANONICAL)) {
                                             throw new LogicError("invalid setting: " + setting_);
                                          }
                                          int old_setting = _equality_setting_;
                                          // The setting is static, so it changes equals, hashCode
                                          // and toString for every Variable at once. Switching it
                                          // while Variables sit in a hash-based collection changes
                                          // their hash codes, and lookups then miss those entries.
                                          _equality_setting_ = setting_;
                                          return old_setting;
                                       }
                                       
                                       public static int getEqualitySetting() {
                                          return _equality_setting_;
                                       }
                                       
                                       /**
                                        * Unlike setEqualitySetting, these convenience methods need
                                        * no check. Each returns the previous setting, so a caller
                                        * can restore it with setEqualitySetting(old).
                                        */
                                       public static int useCanonical() {
                                          int old_setting = _equality_setting_;
                                          _equality_setting_ = CANONICAL;
                                          return old_setting;
                                       }
                                       
                                       public static int useContent() {
                                          int old_setting = _equality_setting_;
                                          _equality_setting_ = CONTENT;
                                          return old_setting;
                                       }
                                       
                                       public static int useStrict() {
                                          int old_setting = _equality_setting_;
                                          _equality_setting_ = STRICT;
                                          return old_setting;
                                       }
                                       
                                       public boolean isCanonicallized() {
                                          return canon_name != null;
                                       }
                                       
                                       public void setCanonicalName(String CName) {
                                          canon_name = CName;
                                       }
                                       
                                       /**
                                        * Returns the currently set canonical name of this Variable.
                                        *
                                        * @return the current canonical name.
                                        */
                                       public String canonicalName() {
                                          return canon_name;
                                       }
                                       
                                       
                                       /**
                                        * Invalidates the canon_name. The canon_name is accessed
                                        * (in case of CANONICAL equality_setting) when testing for hashCode
                                        * and equality.
                                        */
                                       public void invalidate() {
                                          // After this call, CANONICAL equals and hashCode on this
                                          // variable throw NullPointerException until a canonical
                                          // name is set again.
                                          canon_name = null;
                                       }
                                       
                                       public String toString() {
                                          return toPrologString();
                                       }
                                       
                                       public String toPrologString() {
                                          // Falls back to the current name when no canonical name
                                          // is set, even under CANONICAL.
                                          if((_equality_setting_ == CANONICAL) && (canon_name != null)) {
                                             return canon_name;
                                          }
                                          else {
                                             return the_name;
                                          }
                                       }
                                       
                                       /**
                                        * This method checks equality, taking into account
                                        * the equality setting.
                                        */
                                       public boolean equals(Object other_) {
                                          if (other_ == this) return true;
                                          // Under STRICT only identity counts, so this test comes
                                          // before the type check.
                                          if (_equality_setting_ == STRICT) return false;
                                          if (! (other_ instanceof Variable)) return false;
                                          else {
                                             if (_equality_setting_ == CANONICAL) {
                                                // This variable's canonical name must be non-null.
                                                // If the other's is null, the result is false.
                                                return canon_name.equals(((Variable)other_).canonicalName());
                                                
                                             }
                                             else if (_equality_setting_ == CONTENT) {
                                                return contentEquals(other_); 
                                             }
                                             else {
                                                // Reached only if the field holds a value the
                                                // setters never store.
                                                throw new LogicError("unrec equality setting: " + _equality_setting_);
                                             }
                                          }
                                       }
                                       
                                       /**
                                        * This method checks equality of the names, regardless of the
                                        * currently set equality setting.
                                        *
                                        * @return <b>True</b> iff the names of the variables are the same, <b>false</b> otherwise.
                                        */
                                       public boolean contentEquals(Object other_) {
                                          if (! (other_ instanceof Variable)) return false;
                                          else return the_name.equals(((Variable) other_).name());
                                       }
                                       
                                       public int hashCode() {
                                          switch (_equality_setting_) {
                                          // hashCode follows the same setting as equals, so
                                          // variables that are equal also hash alike. Under
                                          // CONTENT a rename changes the hash.
                                          case (CONTENT) : { return the_name.hashCode();
                                          }
                                          case (CANONICAL) : { return canon_name.hashCode();
                                          }
                                          // Identity hash, consistent with STRICT equality, where
                                          // only the same object is equal.
                                          case (STRICT) : { return super.hashCode();
                                          }
                                          default: throw new LogicError("unrec (Variable) equality setting: " + _equality_setting_);
                                          }
                                       }
                                       
                                       public Object clone() {
                                          try {
                                             // Shallow copy: the clone shares the name Strings.
                                             // Returns null instead of throwing when cloning is
                                             // not supported.
                                             return super.clone();
                                          }
                                          catch(CloneNotSupportedException e) {
                                             System.out.println(e.getMessage());
                                             e.printStackTrace();
                                             return null;
                                          }
                                       }
                                       
                                       public int replaceCS(ConstSymbol sigma,
                                                            ConstSymbol tau) {
                                                               // A variable holds no ConstSymbol, so nothing is
                                                               // replaced and the count is 0.
                                                               return 0;
                                                            }
                                       
                                       
                                       
                                       
                                       
                                       /** Compares with 'other_'. Variables precede Structs.
                                        * Variables and constants are compared lexicographically by name
                                        * ('compareTo' on Strings).
                                        * @return -1 if 'other_' is a Struct, otherwise the result of comparing
                                        *  the name of this Variable with the name of 'other_'.
                                        */
                                       public int compareTo(Object other_) {
                                          if(other_ instanceof Struct) {
                                             // Variables sort before every Struct.
                                             return -1;
                                          }
                                          if(other_ instanceof Variable) {
                                             String other_name_ = ((Variable) other_).name();
                                             return the_name.compareTo(other_name_);
                                          }
                                          else if(other_ instanceof ConstSymbol) {
                                             // A Variable and a ConstSymbol with the same name
                                             // compare as 0.
                                             String other_name_ = ((ConstSymbol) other_).name();
        return the_name.compareTo(other_name_);
                                          }
                                          else {
                                             Expression otherTerm = (Expression) other_;
        // Any other kind of object ends in an Error.
        throw new Error("Unrecognized kind of com.kb.logic object: " + other_+ ", class: " + other_.getClass());
                                          }
                                       }
                                       
                                    }
