package com.kb.trans.util;

import com.kb.trans.SchemaPred;

/**
 * produce SchemaPred symbols for specified constants
 */
public interface SchemaPredGenerator extends FunctorGenerator
{ public SchemaPred genSP( int number ); }
