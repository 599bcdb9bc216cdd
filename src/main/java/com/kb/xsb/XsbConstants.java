package com.kb.xsb;

/**
 * Term tags: XSB's cell tags, as SerialForm and SymbolTable write them,
 * and the two tags they add.
 */
public interface XsbConstants {
    int XSB_FREE = 0;
    int XSB_STRUCT = 1;
    int XSB_INT = 2;
    int XSB_LIST = 3;
    int XSB_STRING = 5;
    int XSB_FLOAT = 6;
    int KB_TYPE_NULL = 8;
    int KB_TYPE_HILOG = 9;
}
