/*
 * Unchecked exception that Signatures throws when the knowledge base lacks a fact it needs, such
 * as a predicate signature or an argument type.
 */
package com.kb.apigen;

public class OntologyException extends RuntimeException {
    public OntologyException( String s ) {
	super( s );
    }
}
