package com.kb.logic.util;

import com.kb.logic.LogicError;

/**
 * Error used when a sentence with the same ID already
 * exists in the Knowledge Base.
 *
 */

public class DupIDError extends LogicError {
  public Object the_id;
  
  public DupIDError(String msg, Object id) {
    super(msg);
    the_id = id;
  }

  public String getMessage() {
    // The duplicate id is appended. For example, message "dup" with id 7 gives "dup: 7".
    return super.getMessage() + ": " + the_id;
  }
} // end class DupIDError
