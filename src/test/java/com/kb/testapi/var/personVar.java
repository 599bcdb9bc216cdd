/*
 * Gives person a KBObject subclass with no members of its own.
 */
package com.kb.testapi.var;

import com.kb.client.KBObject;
import com.kb.testapi.person;

public class personVar extends KBObject implements person {
}
