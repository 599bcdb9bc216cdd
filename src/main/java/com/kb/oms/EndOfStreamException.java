package com.kb.oms;

/**
  * Thrown to signal reaching end of stream.
  */

class EndOfStreamException extends Exception {
}
