package com.kb.client;

/**  An update (insert or delete) failed.
**/
public class UpdateFailure extends KBException {
    /**
     * The only constructor takes a message; there is no nested-cause form.
     */
    UpdateFailure(String s) {
	super(s);
    }
}
