/*
 * Serializes Prolog terms to a compact binary form, replacing functor, constant and variable names
 * with integer ids kept in an append-only symbol file. The constructor replays that file into two
 * maps, id to symbol and symbol to id, then reopens it for appending. As a result, each new symbol
 * assigned by symbol(String, int) is written once and survives restarts. write emits a one-byte
 * type tag followed by the term's data, and read decodes the same tags recursively, resolving ids
 * through the table.
 */
package com.kb.server.sm;

import com.kb.xsb.List;
import com.kb.xsb.Structure;
import com.kb.xsb.Variable;
import com.kb.xsb.XsbConstants;

import java.io.BufferedInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class SymbolTable implements XsbConstants {
    /**
     * Maps each symbol to its id; symbols holds the reverse mapping, indexed by id.
     */
    Hashtable lookup = new Hashtable();
    Vector symbols = new Vector();
    /**
     * Append stream on the symbol file, written by symbol(String, int). It is separate from the
     * term stream passed to read and write.
     */
    DataOutput out;
    String file;

    /**
     * A name plus an arity. Constants and variables use arity -1, so the same name used as an atom
     * and as a 0-ary structure gets separate ids.
     */
    class FunctorArity {
	String functor;
	int arity;
	FunctorArity(String functor, int arity) {
	    this.functor = functor;
	    this.arity = arity;
	}
	public int hashCode() { return functor.hashCode() + arity; }
	public boolean equals(Object other)
	{
	    if (!(other instanceof FunctorArity))
		return false;
	    else
	    {
		FunctorArity o = (FunctorArity) other;
		return this.arity == o.arity && functor.equals(o.functor);
	    }
	}
    }
	
    public SymbolTable(String file) throws StorageManagerFault
    {
	try{
	    int i = 0;
	    this.file = file;
	    FileInputStream fin = new FileInputStream(file);
	    DataInput in = new DataInputStream(new BufferedInputStream(fin));
	    try {
		// Each record is an int id, a UTF name and a signed byte arity, so -1 reads back as -1.
		// Reading stops at end of file, and a record cut short at the end is dropped.
		for (;; i++)
		{
		    int id; String functor; int arity;
		    id = in.readInt();
		    functor = in.readUTF();
		    arity = in.readByte();
		    Object sym = new FunctorArity(functor, arity);
		    lookup.put(sym, new Integer(id));
		    // setSize lets ids arrive in any order. Unfilled slots stay null, and read reports
		    // them as undefined.
		    if (symbols.size() < id + 1)
			symbols.setSize(id + 1);
		    symbols.setElementAt(sym, id);
		}
	    } catch (EOFException e) {
		fin.close();
	    }
	} catch (FileNotFoundException e) {
	    // A missing file just means an empty table; the append open below creates the file.
	    System.err.println("&&& Establishing new symbol table " + file);
	} catch (IOException e) { throw new CorruptLogFault(file, e.getMessage()); }

	try {
	    // Opened in append mode so that new symbols follow the replayed ones.
	    out = new DataOutputStream(new FileOutputStream(file, true));
	} catch (IOException e) { throw new CorruptLogFault(file, e.getMessage()); }
    }

    public FunctorArity symbol(int code)
    { return (FunctorArity)symbols.elementAt(code); }

    public int symbol(String functor, int arity) throws IOException
    {
	Object val;
	FunctorArity fa = new FunctorArity(functor, arity);
	if ((val = lookup.get(fa)) == null)
	{
	    // The new id is the current table size. For example, with ids 0 to 4 loaded, the next new
	    // symbol gets 5.
	    int code = symbols.size();
	    symbols.addElement(fa);
	    lookup.put(fa, new Integer(code));

	    // Uses the same record layout the constructor reads, so the id survives a restart.
	    out.writeInt(code);
	    out.writeUTF(functor);
	    out.writeByte(arity);
	    return code;
	}
	else
	    return ((Integer)val).intValue();
    }

    /**
     * Decodes one term written by write. The tags are: 0 variable, 1 structure whose functor and
     * arity come from the symbol id, 9 structure with a term functor and an explicit int arity, 2
     * int, 6 float, 5 constant, 3 list cell, 8 null.
     */
    public Object read(DataInput in) throws IOException, StorageManagerFault
    {
	int t = in.readByte();

	switch (t)
	{
      case 0: // variable
      {
          int code = in.readInt();
          FunctorArity sym = symbol(code);
          if (sym == null)
          {
              throw new CorruptLogFault(file, "Undefined variable " + code);
          }
          else
              return new Variable(sym.functor);
      }
      case 1: // structure with a symbol functor
      {
          int code = in.readInt();
          FunctorArity sym = symbol(code);
          if (sym == null)
          {
              throw new CorruptLogFault(file, "Undefined symbol " + code);
          }
          else
          {
              Object[] vals = new Object[sym.arity];
              for (int i = 0; i < vals.length; i++)
                  vals[i] = read(in);
              return new Structure(sym.functor, vals);
          }
      }
      case 8: return null; // null
      case 2: return new Integer(in.readInt()); // integer
      case 9: // structure with a term functor
      {
          Object fun = read(in);
          int arity = in.readInt();
          Object[] vals = new Object[arity];
          for (int i = 0; i < vals.length; i++)
              vals[i] = read(in);
          return new Structure(fun, vals);
      }
      case 6: return new Float(in.readFloat()); // float
      case 5: // constant
      {
          int code = in.readInt();
          FunctorArity sym = symbol(code);
          if (sym == null)
          {
              throw new CorruptLogFault(file, "Undefined constant " + code);
          }
          else
              return sym.functor;
      }
      case 3: // list
	// Java evaluates arguments left to right, so car is read before cdr, matching write's order.
	return new List(read(in), read(in));

      default:
	  throw new CorruptLogFault(file, "Undefined data type " + t);
	}

    }

    /**
     * Encodes a term recursively. For example, foo(1, bar) becomes tag 1 with the id of foo/2,
     * then tag 2 with int 1, then tag 5 with the id of bar at arity -1. Any new names are appended
     * to the symbol file along the way.
     */
    public void write(Object data, DataOutput out) throws IOException, StorageManagerFault
    {
	if (data instanceof Structure) {
	    Structure fact = (Structure)data;
	    if (fact.functor() instanceof String) {
		out.writeByte(1);
		out.writeInt(symbol((String)fact.functor(), fact.arity()));
	    } else {
		out.writeByte(9);
		write(fact.functor(), out);
		out.writeInt(fact.arity());
	    }
	    for (int i = 0; i < fact.arity(); i++)
		write(fact.arg(i), out);
	} 
        else if (data instanceof String) {
	    out.writeByte(5);
	    // Constants share the arity -1 name space with variables, and the tag tells them apart on
	    // read.
	    out.writeInt(symbol((String)data, -1));
	}
        else if (data instanceof Integer) {
	    out.writeByte(2);
	    out.writeInt(((Integer)data).intValue());
	} 
        else if (data instanceof Float) {
	    out.writeByte(6);
	    out.writeFloat(((Float)data).floatValue());
	} 
        else if (data instanceof Variable) 
        {
	    out.writeByte(0);
	    out.writeInt(symbol(data.toString(), -1));
	}
        else if (data instanceof List) 
        {
	    out.writeByte(3);
	    write (((List)data).car, out);
	    write (((List)data).cdr, out);
	}
        else if (data == null) 
        {
	    out.writeByte(8);	    
	}
        else 
        {
	    // Any other type, such as Long or Double, is rejected.
	    throw new StorageManagerFault("Unrecognized object " + data);
	}
    }
}
