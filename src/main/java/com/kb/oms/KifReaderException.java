/*
 * Checked exception for reader failures that carries only a message.
 */
package com.kb.oms;

public class KifReaderException extends Exception {

    public KifReaderException(String msg) { super(msg); }

}
