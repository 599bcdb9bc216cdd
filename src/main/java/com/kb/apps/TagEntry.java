/*
 * Holds one tag found by KFLTags: source line, tag word, line offset and line number.
 */
package com.kb.apps;

class TagEntry {
  String pat;
  String name;
  int pos, line;
  
  TagEntry (String pat, String name, int pos, int line) {
    this.pat = pat;
    this.name = name;
    this.pos = pos;
    this.line = line;
  }
}
