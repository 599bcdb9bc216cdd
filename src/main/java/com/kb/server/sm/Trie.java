package com.kb.server.sm;

import com.kb.kbddutil.PrologReader;
import com.kb.kbddutil.PrologSyntaxError;
import com.kb.xsb.List;
import com.kb.xsb.Structure;
import com.kb.xsb.Variable;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class implements a TRIE.
 * A test client is provided by the main() method.
 * A trie is a tree of character sequences in which
 * sequences with common prefixes map to the same part
 * of the tree.  This class does not use characters but 
 * any objects.
 * <p>
 * Terms are flattened into sequences before they are stored.
 * Variables are consistently numbered.
 */
public class Trie {

	/* A Trie is implemented as a hashtable that maps 
	elements to subtries.
	Note that a null element is not allowed in the hashtable so
	a special constant emptyTrie is used to represent the end of a
	sequence.
	*/

	public static Trie emptyTrie = new Trie();
	/**
	 * Read commands from a file (argument 0) or standard input.
	 * insert(X) inserts X into the trie and delete(X) deletes it.
	 * After each command the contents of the trie are printed.
	 */
	public static void main(String argv[]) {
	// Any exception other than a syntax error ends the loop and the program.
	try {
		/* Get a Prolog reader to read commands */
		PrologReader reader;
		if (argv.length > 0) {
			reader = new PrologReader(new InputStreamReader(new FileInputStream(argv[0])));
		} else {
			reader = new PrologReader(new InputStreamReader(System.in));
		}
		Trie t = new Trie();
		while (true) {
			System.out.print("| ?- ");
			System.out.flush();
			Object cmd;
			try {
				// A syntax error is printed and the prompt is shown again; the trie is unchanged.
				cmd = reader.command();
			} catch (PrologSyntaxError e) {
				System.out.println(e.getMessage());
				continue;
			}
			// End of input
			if (cmd == null) {
				break;
			}
			// Commands that are not insert or delete structures change nothing, but the trie is
			// still printed.
			if (cmd instanceof Structure) {
				Structure s = (Structure)cmd;
				if (s.functor().equals("insert"))
					t.insert(s.arg(0));
				else if (s.functor().equals("delete"))
					if (! t.delete(s.arg(0))) {
						System.out.println("Not found");
					}
			}
			// Dump the trie as a set of elements
			Vector v = new Vector(); 
			t.enumerate(v);
			for (int i = 0; i < v.size(); i++) {
				System.out.println(Trie.unflatten(v.elementAt(i)));
			}
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Flattens a term into a sequence of trie elements.
	 * Structures are decomposed recursively; the elements
	 * of lists are added as they are.
	 */
	static void flatten(Object term, Vector v, VarMap vm) {
		// Structures are written in preorder: a head holding functor and arity, then each argument
		// flattened in turn. For example, f(a, g(b)) gives four elements: head f/2, a, head g/1,
		// b.
		if (term instanceof Structure) {
			Structure s = (Structure)term;
			v.addElement(new StructureHead(s.functor(), s.arity()));
			for (int i = 0; i < s.arity(); i++) {
				flatten(s.arg(i), v, vm);
			}
		} else if (term instanceof Variable) {
			// Within one call of insert or delete, each distinct variable maps to one
			// RenamedVariable, numbered from 0 in order of first appearance.
			v.addElement(vm.map((Variable)term));
		// Lists are converted into [n|a|l]	
		} else if (term instanceof Object[]) {
			Object o[] = (Object[])term;
			// A list becomes its length followed by its elements, which are stored as they are and
			// not flattened. For example, [a,b] gives head 2, a, b.
			v.addElement(new ListHead(o.length));
			for (int i = 0; i < o.length; i++) {
				v.addElement(o[i]);
			}
		} else {
			v.addElement(term);
		}
	}

	/**
	 * Converts a flattened list to a nested
	 * term object.
	 */
	static Object unflatten(Object l) {
		// The argument is a List chain as produced by enumerate.
		return unflatten(new MutableList((List)l));
	}

	static Object unflatten(MutableList l) {
		// Each call consumes exactly the elements of one term, so argument order must match the
		// preorder used by flatten.
		Object o = l.nextElement();
		if (o instanceof StructureHead) {
			StructureHead h = (StructureHead)o;
			Object args[] = new Object[h.arity];
			for (int i = 0; i < h.arity; i++) {
				args[i] = unflatten(l);
			}
			return new Structure(h.head, args);
		} 
		if (o instanceof RenamedVariable) {
			// Yields the Variable that was first mapped when the sequence was inserted.
			return ((RenamedVariable)o).var;
		}
		if (o instanceof ListHead) {
			Object args[] = new Object[((ListHead)o).length];
			for (int i = 0; i < args.length; i++)
				args[i] = unflatten(l);
			// A list comes back as an Object[].
			return args;
		}
		return o;
	}

	/**
	 * Delete the node represented by a term
	 */
	public boolean delete(Object s) {
		Vector v = new Vector();
		flatten(s, v, new VarMap());
		return delete(v, 0);
	}

	boolean delete(Vector v, int n) { 
		if (n >= v.size()) {
			// True only if this exact sequence was inserted; a mere prefix of a stored sequence is
			// not found. Subtries left empty are kept, but they enumerate to nothing.
			if (elements.get(emptyTrie)==Boolean.TRUE) {
				elements.remove(emptyTrie);
				return true;
			} else
				return false;
		}
		Object c = v.elementAt(n);
		Trie t =  (Trie)elements.get(c);
		if (t == null)
			return false;
		return t.delete(v, n+1);
	}
		
	/**
	 * Insert the sequence that represents the given object
	 * in the trie.
	 */
	public void insert(Object o) {
		Vector v = new Vector();
		flatten(o, v, new VarMap());
		insert(v, 0);
	}

	/**
	 * Insert the elements of a vector starting at a given index.
	 */
	void insert(Vector v, int n) { 
		if (n >= v.size()) {
			// Inserting the same sequence again only sets the marker again, so the trie holds a
			// set.
			elements.put(emptyTrie, Boolean.TRUE);
		} else {
		
			Object c = v.elementAt(n);
			Trie t =  (Trie)elements.get(c);
			
			if (t == null) {
				t = new Trie();
				elements.put(c, t);
			}
			t.insert(v, n+1);
		}
	}
	/**
	 * Return an enumeration of all elements in
	 * a trie. The elements returned are PROLOG
	 * objects.
	 */
	public Enumeration elements() {
		Vector v = new Vector();
		enumerate(v);
		for (int i = 0; i < v.size(); i++) {
			v.setElementAt(Trie.unflatten(v.elementAt(i)), i);
		}
		return v.elements();
	}

	/**
	 * Add every element in the trie to the given vector.
	 * An element is a linear list.
	 */
	public void enumerate(Vector e) {
		// Hashtable order, so the enumeration order is undefined.
		Enumeration keys = elements.keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			// The end marker yields null, the tail of the chain; each key is consed onto every
			// suffix below it. For example, a stored sequence a, b gives List(a, List(b, null)).
			if (key == emptyTrie) {
				e.addElement(null);
				continue;	
				}
			Vector v = new Vector();
			((Trie)elements.get(key)).enumerate(v);
			for (int i = 0; i < v.size(); i++) {
				e.addElement(new List(key, v.elementAt(i)));
			}
		}
	}

	/**
	 * Hashtable that maps elements to subtries.
	 */
	Hashtable elements = new Hashtable();

	public int size () {
		Vector v = new Vector();
		// Walks and copies the whole trie on every call.
		enumerate(v);
		return v.size();
	}
}
