/*
 * Checked exception for storage failures that carries only a message text.
 */
package com.kb.server.sm;

public class StorageManagerFault extends Exception
{
    public StorageManagerFault(String s) { super(s); }
}
