package com.kb.testapi;

/** A collection in the shape APIGen generates (its id indexes api_index). */
public interface person {
  /**
   * 0 is the first and only entry of TestAPI's api_index.
   */
  int collection_id = 0;
}
