package com.kb.testapi.api;

import com.kb.client.Connection;
import com.kb.client.ConnectionFailure;
import com.kb.client.QueryFailure;
import com.kb.testapi.person;

/** A generated-style API on Connection: its api_index names one collection, person. */
public class TestAPI extends Connection {
  public TestAPI() throws ConnectionFailure {
    // Sets up the API before any collection is read.
    init_api();
  }

  public person[] persons() throws QueryFailure, ConnectionFailure {
    // The cast holds only if extent returns an array typed person[].
    return (person[]) extent(person.class);
  }
}
