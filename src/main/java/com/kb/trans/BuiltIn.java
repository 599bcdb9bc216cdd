package com.kb.trans;

/**
 * Marker interface for terms and predicates
 * that are built into the translator.
 */
public interface BuiltIn {}
