/*
 * Empty class with no members; Query.nextTuple declares it as its return type.
 */
package com.kb.client;

public class Tuple {

}
