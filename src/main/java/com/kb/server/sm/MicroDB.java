/*
 * An in-memory Engine backed by a Trie; prepare does nothing, clear swaps in a fresh Trie, and
 * facts enumerates the Trie's elements.
 */
package com.kb.server.sm;

import java.util.Enumeration;

// just a trie
class MicroDB implements Engine {
    Trie trie;
    MicroDB () {
    trie = new Trie ();
    }
    public void insert (Object fect) {
    trie.insert (fect);
    }
    public void delete (Object fect) {
    trie.delete (fect);
    }
    public void prepare () {
    }
    public Enumeration facts () {
    return trie.elements ();
    }
    public void clear () {
    trie = new Trie ();
    }
    public int size () {
        return trie.size();
    }
}
