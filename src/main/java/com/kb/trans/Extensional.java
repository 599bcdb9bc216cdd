package com.kb.trans;

/**
A marker interface for functional symbols that are used to denote the
relevant extensional definition pred of an IDB pred.
*/

public interface Extensional {
  // marker: no more requirements
} // interface Extensional
