/*
 * Generates the compiled class files of a knowledge-base Java API as raw bytecode, driven by the
 * predicates, collections and functions that a Signatures ontology reports. The constructor loads
 * the ontology and extends the collection list with unresolved argument types. main then creates
 * the output directories, writes api_index and emits the requested interfaces, Var
 * implementations, enumerators, function classes, the Variable factory and the Connection
 * subclass. Each generator chains Instructions into Sequences, adds them to a JavaClass and writes
 * it to dir plus its internal name plus ".class". A collection's position in the collections array
 * is its id, compiled into enumerators, interface constants and api_index, so all generators must
 * see the same array.
 */
package com.kb.apigen;

import COM.sootNsmoke.instructions.Instructions;
import COM.sootNsmoke.instructions.Sequence;
import COM.sootNsmoke.jvm.Bytecodes;
import COM.sootNsmoke.jvm.JavaClass;
import COM.sootNsmoke.jvm.RuntimeConstants;
import COM.sootNsmoke.jvm.UndefinedLabelException;

import com.kb.client.KBException;
import com.kb.kbddutil.KBProperties;
import com.kb.kbddutil.Misc;
import com.kb.xsb.Structure;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/**
Generates a Java API for a KB.
<p>
Usage:
<p>
 <pre>
java com.kb.apigen.APIGen [switches] [collection]

"-a" :  Generate Connection subclass
"-ae" : Generate enumerators
"-ai" : Generate interfaces
"-av" : Generate implementations
"-af" : Generate functions
"-vc" : Generate VariableClass
"-i Collection" : Generate interface for Collection
"-e Collection" : Generate enumerator for Collection
"-v Collection" : Generate implementation for Collection
"-f Function" :   Generate class for Function
</pre>

<p>
Without arguments APIGen generates the entire API. Args specify to generate selected classes or interfaces.
<p>
Property: apiDir, Description: The directory in which the API classes are generated. Default: "."
<p>
Property: apiPackage, Description: The package in which the API classes are generated. Can be empty.
*/
public class APIGen extends Instructions implements RuntimeConstants {
/**
 * Verbosity of progress output: above 0 names each class made, above 1 adds interface names, 5 or
 * more reports materialized types, and above 9 prints a source-like outline of members.
 */
int
	heartbeat = 5;

/**
 * pkg is joined straight into slash-separated internal class names by concat, and dir is the root
 * under which files land at that same relative path.
 */
String
	pkg = KBProperties.get("apiPackage"),
	dir = KBProperties.get("apiDir",".");

/**
 * Single source of predicates, collections, functions and their signatures, filled once by the
 * constructor.
 */
Signatures
	ontology;
/**
 * A predicate's index here is the predicate id pushed into generated queries and enumerator calls.
 */
Object[]
	predicates;
/**
 * Entries are only appended, never reordered, because each index is compiled into generated
 * classes as a collection id.
 */
Object[]
	collections;
Object[]
	functions;
/**
 * Destination for progress messages; materialization notices and problem-predicate notices follow
 * their own rules.
 */
PrintStream
	heartbeat_log = System.out;

	/**
	 * Internal (slash-separated) names of the runtime superclasses for the API class and for
	 * enumerators.
	 */
	static final String
		apiBase = "com/kb/client/Connection",
		enumBase = "com/kb/client/ObjQuery";
	/**
	 * Query class, loaded on first use by addQueries and cached here.
	 */
	static Class
		queryClass;
/* Argument types used in predicate signatures that are not known
** collections are appended to the collection list by
** materializeFunctions. */
	APIGen()
		throws KBException
	{
	super();
	ontology = new Signatures(null,0);
	predicates = ontology.predicates();
	collections = ontology.collections();
	functions = ontology.functions();
	// Must run after collections is read, because it replaces that array with an extended copy
	// that every generator then uses.
	materializeFunctions();
	}
	/**
	 * Visits every argument type of every predicate signature and appends those that
	 * lookupCollection rejects. Float, Integer and the "1" marker are skipped as non-collection
	 * types. Since collections is replaced as it grows, a repeated unknown type is found on its
	 * next occurrence and added only once; with three known collections, the first unknown type
	 * gets id 3.
	 */
	void materializeFunctions()
		throws KBException
	{
	for (int i = 0; i < predicates.length; i ++) {
		Object[][] sigs = ontology.signatures(predicates[i]);
		for (int k = 0; k < sigs.length; k ++) {
			for (int j = 0; j < sigs[k].length; j ++) {
				try{
				Object t = sigs[k][j];
				if (!(t instanceof Float || t instanceof Integer ||
					t.equals("1"))) {
				lookupCollection(sigs[k][j]);}}
			catch(Exception e) {
				if (heartbeat >= 5) {
					System.out.println("Materializing " +
									   sigs[k][j]);
				}
				/* Add the unknown type as a new collection. */
				Object[] newCollections =
					new Object[collections.length + 1];
				// Copying into an array one longer keeps every existing id at its position.
				System.arraycopy(collections,0,newCollections,0,
						   collections.length);
				newCollections[collections.length] =
					sigs[k][j];
				collections = newCollections;}}}}}
	/**
	 * Entry point; any Throwable is caught and traced, and "Done" is printed either way.
	 */
	public static void main(String[] args)
	{
	try {
	APIGen gen = new APIGen();
	boolean
		genIf = false,
		genEnum = false,
		genImpl = false,
		genFns = false,
		genVarClass = false,
		genAPIClass = false;
	// With no arguments every bulk flag is set, producing the whole API.
	if (args.length == 0) {
		genAPIClass = genVarClass = genFns = genImpl = genEnum = genIf = true;}
	// Directories and api_index are written on every run, whatever switches are given.
	gen.makeDirs();
	gen.makeAPIIndex();
	// Single-item switches generate immediately while parsing and consume the next argument; bulk
	// switches only set flags acted on after the loop, so "-ai -i X" writes X's interface twice.
	// Unrecognized arguments match no branch and are skipped.
	for (int i = 0; i < args.length; i ++) {
		if (args[i].equals("-e")) {
			// The pre-increment steps onto the switch's operand; reaching args.length means the
			// operand is missing.
			if (++i == args.length) {
				throw new RuntimeException("-e requires a collection");
			}
			gen.generateEnumerator(gen.lookupCollection(args[i]));
		}
		else if (args[i].equals("-v")) {
			if (++i == args.length) {
				throw new RuntimeException("-v requires a collection");
			}
			gen.generateImplementation(gen.lookupCollection(args[i]));
		}
		else if (args[i].equals("-i")) {
			if (++i == args.length) {
				throw new RuntimeException("-i requires a collection");
			}
			gen.generateInterface(gen.lookupCollection(args[i]));
		}
		else if (args[i].equals("-f")) {
			if (++i == args.length) {
				throw new RuntimeException("-f requires a function name");
			}
			gen.generateFunction(gen.lookupFunction(args[i]));
		}
		else if (args[i].equals("-ae")) { genEnum = true; }
		else if (args[i].equals("-ai")) { genIf = true; }
		else if (args[i].equals("-av")) { genImpl = true; }
		else if (args[i].equals("-af")) { genFns = true; }
		else if (args[i].equals("-vc")) { genVarClass = true; }
		else if (args[i].equals("-a")) { genAPIClass = true; }
	}

	// Bulk generation runs in this fixed order regardless of the order of the switches.
	if (genAPIClass) { gen.makeAPIClass(); }
	if (genIf) { gen.generateInterfaces(); }
	if (genEnum) { gen.generateEnumerators(); }
	if (genImpl) { gen.generateImplementations(); }
	if (genFns) { gen.generateFunctions(); }
	if (genVarClass) { gen.generateVarClass(); }
	}
	catch(Throwable t) { t.printStackTrace(); }
	System.out.println("Done");
	}
/** Look up the collection in the ontology */
	public int lookupCollection(Object col)
	{
	// Matching compares Java names, so any value whose javaName equals a collection's resolves to
	// it; the first match wins and its index is the collection id. A miss throws RuntimeException,
	// which materializeFunctions relies on.
	String s1 = javaName(col);
	for (int i = 0; i < collections.length; i ++) {
		String s2 = javaName(collections[i]);
		if (s1.equals(s2)) {
			return i;
		}
	}
	throw new RuntimeException("Cannot find collection " + col);
	}
/** Look up the predicate in the ontology */
	public int lookupPred(Object pred)
	{
	// Same name-based match; the returned index is the predicate id baked into generated code.
	String s1 = javaName(pred);
	for (int i = 0; i < predicates.length; i ++) {
		String s2 = javaName(predicates[i]);
		if (s1.equals(s2)) {
			return i;
		}
	}
	throw new RuntimeException("Cannot find predicate " + pred);
	}
/** Look up the function in the ontology */
	public Object lookupFunction(Object function)
	{
	// Unlike the other lookups this returns the function term itself, which generateFunction needs
	// as a Structure.
	String s1 = javaName(function);
	for (int i = 0; i < functions.length; i ++) {
		String s2 = javaName(functions[i]);
		if (s1.equals(s2)) {
			return functions[i];
		}
	}
	throw new RuntimeException("Cannot find function " + function);
	}
/** Generate classes for all functions in the ontology */
	public void generateFunctions() throws IOException, KBException
	{
	for (int i = 0; i < functions.length; i ++) {
		generateFunction(functions[i]);
	}
	}
	/**
	 * Builds the fn class for a function term: it extends the Var class the ontology picks as
	 * base, implements its result interfaces, gets one oid-building constructor per signature plus
	 * one wrapping an existing oid, inherits its base's methods, and has one accessor per
	 * argument.
	 */
	public void generateFunction(Object function)
		throws IOException, KBException
	{
	String classname = functionName(function);
	if (heartbeat > 0) {
		heartbeat_log.println("class " + classname);
	}
	if (heartbeat > 9) {
		heartbeat_log.println("{");
	}
	Object[] supers = ontology.results(function);
	// implInfo holds the base collection at index 0 and its Method array at index 1; null aborts
	// generation of this function.
	Object[] implInfo = ontology.bestCollectionToExtend(function);
	if (implInfo == null) {
		throw new OntologyException("Function " + function +
									" does have a valid result");
	}
	Object base = implInfo[0];
	String basename = varName(base);
	Method[] methods = (Method[]) implInfo[1];
	JavaClass c = new JavaClass(classname,basename);
	c.setSourceFile(javaName(function)+".java");
	c.setAccess(ACC_PUBLIC);
	addInterfaces(supers, c);
	Object[][] sig = ontology.signatures(function);
	// Each signature yields an overloaded constructor distinguished by its argument types.
	for (int i = 0; i < sig.length; i ++) {
	addConstructor(function,sig[i],basename,c);
	}
	/* Constructor taking an existing oid. */
	Sequence seq =
		aload_0()
		.append(invokespecial(basename,"<init>","()V"))
		.append(aload_0())
		.append(aload_1())
		.append(putfield("com/kb/client/KBObject",
										 "oid",
										 "Ljava/lang/Object;"))
		.append(return_());
	// Wraps an existing oid: calls the base no-arg constructor, then sets KBObject.oid directly
	// from the single argument.
	seq.addMethod(c,"<init>",
				  "(Ljava/lang/Object;)V",
				  ACC_PUBLIC);

	addMethods(methods,function,c);
	/* Add accessors. */
	Object[] firstSig = sig[0];
	for (int argnum = 1; argnum <= firstSig.length; argnum ++) {
		Object argtype = ontology.argIsa(function,argnum);
		String argtypeName = signature(argtype);
		String methodName = (String) ontology.argName(function,argnum);
		// Pushes this, the argument type's Var class name in dotted form and the oid's
		// (argnum-1)th argument, calls createObject, then casts to the declared type; a descriptor
		// "Lp/Person;" is cast to "p/Person".
		Sequence acc_seq =
			aload_0()
			.append(ldc(varName(argtype).replace('/', '.')))
			.append(aload_0())
			.append(getfield("com/kb/client/KBObject",
							 "oid",
							 "Ljava/lang/Object;"))
			.append(checkcast("com/kb/xsb/Structure"))
			.append(iconst(argnum-1))
			.append(invokevirtual("com/kb/xsb/Structure",
								  "arg",
								  "(I)Ljava/lang/Object;"))
			.append(invokevirtual("com/kb/client/KBObject",
								  "createObject",
								  "(Ljava/lang/String;"
								  + "Ljava/lang/Object;)Ljava/lang/Object;"))
			.append(checkcast(argtypeName.startsWith("L")
					? argtypeName.substring(1, argtypeName.length() - 1)
					: argtypeName))
			.append(areturn());
		acc_seq.addMethod(c, methodName,
				  "()" + argtypeName,
				  ACC_PUBLIC);
	}

	// The path mirrors the internal name, so the fn subdirectory from makeDirs must already exist.
	OutputStream os = new FileOutputStream(
						dir + "/" + classname + ".class");
	c.write(os);
	os.close();
	if (heartbeat > 9) {
		heartbeat_log.println("}");
		heartbeat_log.println();
	}
	}
/** Generate the class for accessing all the variable types */
	public void generateVarClass() throws IOException
	{
	if (heartbeat > 0) {
		heartbeat_log.println("Creating Variable.class");
	}
	// The Variable class gets a public no-arg constructor and one static factory per collection,
	// named by the collection's Java name.
	String className = varClassName();
	String base = "java/lang/Object";
	JavaClass cf = new JavaClass(className,base);
	cf.setAccess(ACC_PUBLIC);
	Sequence init_seq = aload_0()
					.append(invokespecial(base,"<init>","()V"))
					.append(return_());
	init_seq.addMethod(cf,"<init>","()V",ACC_PUBLIC);

	 /* Add variable creators. */
	Object[] noArgs = new Object[0];
	for (int i = 0; i < collections.length; i ++) {
	// Each factory instantiates the Var class but declares the interface as return type, e.g.
	// "()Lp/Person;", which holds because generateImplementation makes each Var class implement
	// its collection's interface.
	Sequence seq =
		new_(varName(collections[i]))
		.append(dup())
		.append(invokespecial(varName(collections[i]), "<init>", "()V"))
		.append(areturn());
	seq.addMethod(cf,
				  javaName(collections[i]),
				  signature(noArgs,collections[i]),
				  ACC_PUBLIC | ACC_STATIC);
	}

	cf.setAccess(ACC_PUBLIC);
	OutputStream os = new FileOutputStream(
						dir + "/" + className + ".class");
	cf.write(os);
	os.close();
	if (heartbeat > 0) {
		heartbeat_log.println("Created " + className);
	}
	}
/** Generate the application-specific subclass of Connection */
	public void makeAPIClass()
		throws IOException, KBException
	{
	// Each of the three constructors calls a Connection constructor and then init_api; the
	// no-argument one passes a null String.
	String apiName = apiName();
	JavaClass c = new JavaClass(apiName,
						  apiBase);

	Sequence init_str_seq =
		aload_0()
		.append(aload_1())
		.append(invokespecial(apiBase,
							  "<init>",
							  "(Ljava/lang/String;)V"))
		.append(aload_0())
		.append(invokevirtual(apiBase,
							  "init_api",
							  "()V"))
		.append(return_());
	/* Add  constructor with a string argument. */
	init_str_seq.addMethod(c,"<init>",
				  "(Ljava/lang/String;)V",
				  ACC_PUBLIC);

	Sequence init_noargs_seq =
		aload_0()
		.append(aconst_null())
		.append(invokespecial(apiBase,
							  "<init>",
							  "(Ljava/lang/String;)V"))
		.append(aload_0())
		.append(invokevirtual(apiBase,
							  "init_api",
							  "()V"))
		.append(return_());

	init_noargs_seq.addMethod(c,"<init>",
				  "()V",
				  ACC_PUBLIC);

	Sequence init_port_seq =
		aload_0()
		.append(aload_1())
		.append(iload_2())
		.append(invokespecial(apiBase,
							  "<init>",
							  "(Ljava/lang/String;I)V"))
		.append(aload_0())
		.append(invokevirtual(apiBase,
							  "init_api",
							  "()V"))
		.append(return_());

	/* Add  constructor with string and port arguments. */
	init_port_seq.addMethod(c,"<init>",
				  "(Ljava/lang/String;I)V",
				  ACC_PUBLIC);

	/* Make extent public for the API's users. */
	Sequence extent_seq =
		aload_0()
		.append(aload_1())
		.append(invokespecial(apiBase,
							  "extent",
							  "(Ljava/lang/Class;)[Ljava/lang/Object;"))
		.append(areturn());
	// invokespecial calls Connection's own extent instead of dispatching virtually, so this public
	// method re-exposes it without calling itself.
	extent_seq.addMethod(c,"extent",
				  "(Ljava/lang/Class;)[Ljava/lang/Object;",
				  ACC_PUBLIC);

	c.setAccess(ACC_PUBLIC);

	 /* Add Query Methods. */
	addQueries(c);

	OutputStream os =
		new FileOutputStream(dir + "/" + apiName + ".class");
	c.write(os);
	os.close();
	}
/* Adds one query method per predicate signature. Each method passes the
   predicate index and its arguments to makeQuery and returns the Query. */
	public void addQueries(JavaClass cf)
		throws IOException, KBException
	{
	if (heartbeat > 0) {
		heartbeat_log.println("Generating Queries");
	}
	// The predicate index goes through sipush, so indexes must fit in a signed 16-bit value.
	// Arguments load without dereferencing, boxed if Integer or Float, and reach makeQuery as
	// Objects: sig {Integer, "1"} gives makeQuery
	// "(ILjava/lang/Object;Ljava/lang/Object;)Lcom/kb/client/Query;" and public descriptor
	// "(ILjava/lang/String;)Lcom/kb/client/Query;".
	for (int i = 0; i < predicates.length; i ++) {
		Object[][] sigs = ontology.signatures(predicates[i]);
		for (int k = 0; k < sigs.length; k ++) {
			Object[] sig = sigs[k];
			Sequence seq =
				aload_0()
				.append(sipush(i));
			String method_sig = "(I";
			for (int j = 0; j < sig.length; j ++) {
				// Locals start at 1 because slot 0 holds this, and each type used here fills one
				// slot.
				seq = seq.append(load(sig[j],j + 1,false));
				method_sig += "Ljava/lang/Object;";
			}
			method_sig += ")Lcom/kb/client/Query;";
			seq =
				seq.
				append(invokevirtual(apiBase,
									 "makeQuery",
									 method_sig))
				.append(areturn());
			// Every signature of a predicate shares its Java name, so they become overloads told
			// apart by descriptor.
			seq.addMethod(cf,
					  javaName(predicates[i]),
					  signature(sig,
								queryClass == null
									? (queryClass = loadClass("com.kb.client.Query"))
									: queryClass),
					  ACC_PUBLIC);
		}}
	}

/** Returns the signature of a type */
	String signature(Object type) throws OntologyException
	{
	// array(T) prepends "[" to T's descriptor, so an array of a collection maps to "[Lp/Person;".
	if (type instanceof Structure) {
		Structure s = (Structure) type;
		if (s.functor().equals("array")) {
			return "[" + signature(s.arg(0));
		}
	}
	if (type instanceof Class) {
		if (type == void.class) {
			return "V";
		}
		return "L" + ((Class) type).getName().replace('.','/') + ";";
	}
	else if (type == null) {
		return "";
	}
	else if (type instanceof Float) {
		return "F";
	}
	else if (type instanceof Integer) {
		return "I";
	}
	else if ((type instanceof String) && type.equals("1")) {
		return "Ljava/lang/String;";
	}
	else {
		// Any other value is treated as a collection and typed as its generated interface.
		return "L" + ifName(type) + ";";
	}
	}
/** Returns the signature for a type */
	public String signature(Object[] args, Object ret)
	{
	// Example: args {Integer, "1"} with void.class give "(ILjava/lang/String;)V".
	String s = "(";
	for (int i = 0; i < args.length; i ++) {
		s += signature(args[i]);
	}
	s += ")" + signature(ret);
	return s;
	}
/** Generate api_index, a file containing the predicate names and the collections */
	public void makeAPIIndex()
		throws IOException
	{
	if (heartbeat > 0) {
		heartbeat_log.println("Generating api_index");
	}
	// Two serialized objects are written in order, the predicate name array and then the
	// collections array, so readers must read them in that order. Each predicate must be a
	// Structure whose first argument is a String. Since this runs after construction, materialized
	// collections are included and indexes match generated ids.
	String name =
		dir + "/" + qualifiedJavaName("api_index");
	FileOutputStream f = new FileOutputStream(name);
	ObjectOutputStream os = new ObjectOutputStream(f);
	String[] predNames = new String[predicates.length];
	for (int i = 0; i < predNames.length; i ++) {
		predNames[i] = (String) ((Structure)predicates[i]).arg(0);
	}
	os.writeObject(predNames);
	os.writeObject(collections);
	f.close();
	if (heartbeat > 0) {
		heartbeat_log.println(
			"Created " + name + " with " + predicates.length +
			" predicates and " + collections.length + " collections");
	}}
/** Make directories for APIGen output files */
	public void makeDirs()
		throws IOException
	{
	// The subdirectories match the prefixes used by varName, enumName, functionName, apiName and
	// varClassName; with an empty pkg the second call names dir itself.
	makeDir(dir);
	makeDir(dir + "/" + pkg);
	makeDir(dir + "/" + concat(pkg,"var"));
	makeDir(dir + "/" + concat(pkg,"enum_"));
	makeDir(dir + "/" + concat(pkg,"fn"));
	makeDir(dir + "/" + concat(pkg,"api"));
	}
	public void makeDir(String dir)
		throws IOException
	{
	File f = new File(dir);
	// mkdirs also creates missing parents; an existing directory is left alone, and failure
	// becomes IOException.
	if (!f.exists()) {
		if (heartbeat > 0) {
			heartbeat_log.println("Making " + dir);
		}
		if (!f.mkdirs()) {
			throw new IOException("Could not make directory " + dir);
		}
	}
	}
/** Generates the KBEnumerators for each collection */
	public void generateEnumerators()
		throws IOException
	{
	for (int i = 0; i < collections.length; i ++) {
		generateEnumerator(i);
	}
	}

	/**
	 * Builds the ObjQuery subclass for one collection: a constructor forwarding to ObjQuery with
	 * this collection's index inserted as a constant, typed next and next(Metadata), and getAll
	 * cast to an interface array.
	 */
	public void generateEnumerator(int collection_id) throws IOException
	{
	Object collection = collections[collection_id];
	String enumName = enumName(collection);
	if (heartbeat > 0) {
		heartbeat_log.println("public class " + enumName);
	}
	JavaClass c = new JavaClass(enumName,enumBase);
	Sequence seq =
		aload_0()		// Pass to the superclass constructor
		.append(aload_1()) // the owning object
		.append(iload_2()) // the predicate id
		.append(iload_3()) // binding pattern id
		.append(sipush(collection_id)) // collection id
		.append(aload(4)) // arg1
		.append(aload(5)) // arg2
		.append(invokespecial(enumBase,
							  "<init>",
							  "(Lcom/kb/client/KBObject;IIILjava/lang/Object;Ljava/lang/Object;)V"))
		.append(return_());
	Sequence next_seq =
		aload_0()  // Cast next element to appropriate type
		.append(invokevirtual(enumBase,"nextElement","()Ljava/lang/Object;"))
		.append(checkcast(ifName(collection)))
		.append(areturn());

	Sequence getall_seq =
		aload_0()  // All the elements, as an array of the collection
		.append(invokevirtual(enumBase,"getAllElements","()[Ljava/lang/Object;"))
		.append(checkcast("[L" + ifName(collection) + ";"))
		.append(areturn());

	Sequence nextmeta_seq =
		aload_0()  // Cast next element to appropriate type
		.append(aload_1())
		.append(invokevirtual(enumBase,"nextElement","(Lcom/kb/client_server/Metadata;)Ljava/lang/Object;"))
		.append(checkcast(ifName(collection)))
		.append(areturn());
	try {
	 // Bytecodes resolves each sequence against c; a label error is printed and the class is still
	 // written with the methods added so far.
	 Bytecodes b = new Bytecodes(seq,c);
	 c.addMethod("<init>","(Lcom/kb/client/KBObject;IILjava/lang/Object;Ljava/lang/Object;)V",ACC_PUBLIC,
				 seq.max_stack(),seq.max_vars() + 1,
				 b.toByteArray(),
				 null,
				 null,
				 null);

	 Bytecodes b2 = new Bytecodes(next_seq,c);
		c.addMethod("next","()L" + ifName(collection) + ";",ACC_PUBLIC,
				 next_seq.max_stack(),next_seq.max_vars() + 1,
				 b2.toByteArray(),
				 null,
				 null,
				 null);

	 Bytecodes b3 = new Bytecodes(nextmeta_seq,c);
		c.addMethod("next",
					"(Lcom/kb/client_server/Metadata;)L" + ifName(collection)
					+ ';',
					ACC_PUBLIC,
					nextmeta_seq.max_stack(),nextmeta_seq.max_vars() + 1,
					b3.toByteArray(),
					null,
					null,
					null);
	}
	catch(UndefinedLabelException e) {
		e.printStackTrace();
	}
	// getAll's return type is an array of the collection's interface, e.g. "()[Lp/Person;".
	getall_seq.addMethod(c,"getAll","()[L" + ifName(collection) + ";",
						 ACC_PUBLIC);
	c.setSourceFile(javaName(collection+"Enum")+".java");
	c.setAccess(ACC_PUBLIC);
	OutputStream os = new FileOutputStream(
						dir + "/" + enumName + ".class");
	c.write(os);
	os.close();
	}
/** Generates the interface definitions for all collections */
	public void generateInterfaces()
		throws IOException, KBException
	{
	for (int i = 0; i < collections.length; i ++) {
		generateInterface(i);
	}
	}
/** Scans the supers and methods of a Collection and writes the subinterface. */
	public void generateInterface(int collection_id)
		throws IOException, KBException
	{
	Object collection = collections[collection_id];
	if (heartbeat > 1) {
		heartbeat_log.println("interface " + javaName(collection));
	}
	// supers become extended interfaces; an interface with none is a root.
	Object[] supers = ontology.supers(collection);
	Method[] methods = ontology.definesMethods(collection);
	String name = ifName(collection);
	JavaClass c = new JavaClass(name,
								"java/lang/Object");
	c.setSourceFile(javaName(collection)+".java");
	c.setAccess(ACC_PUBLIC | ACC_INTERFACE);
	addInterfaces(supers, c);
	addInterfaceMethods(methods, collection, c);
	if (supers.length == 0) {
		// Only roots declare getAPI, and sub-interfaces inherit it; abstract methods carry zero
		// stack, zero locals and no code.
		c.addMethod("getAPI","()L" + apiName() + ";",ACC_PUBLIC | ACC_ABSTRACT,
					0,0,null,null,null,null);
	}
	// Integer collections also expose their value as an int.
	if (ontology.isInteger(collection)) {
		c.addMethod("intValue","()I",ACC_PUBLIC | ACC_ABSTRACT,
					0,0,null,null,null,null);
	}
	// The constant equals the collection's index, the same id compiled into its enumerator.
	c.addField("collection_id",ACC_PUBLIC | ACC_STATIC | ACC_FINAL,
			   collection_id);
	OutputStream os = new FileOutputStream(
						dir + "/" + ifName(collection) + ".class");
	c.write(os);
	os.close();
	if (heartbeat > 9) {
		if (supers.length > 0) {
			heartbeat_log.print(" extends ");
			for (int i = 0; i < supers.length; i ++) {
				if (i > 0) {
					heartbeat_log.print(", ");
				}
				heartbeat_log.print(javaName(supers[i]));
			}
		}
		heartbeat_log.println();
	}
	}
/** Generates the implementation class for each collection */
	public void generateImplementations()
		throws IOException, KBException
	{
	for (int i = 0; i < collections.length; i ++) {
		generateImplementation(i);
	}
	}
/** Generates the implementation class for a collection */
	public void generateImplementation(int collection_id)
		throws IOException, KBException
	{
	Object collection = collections[collection_id];
	String classname = varName(collection);
	if (heartbeat > 0) {
		heartbeat_log.println("class " + classname);
	}
	Object[] supers = ontology.supers(collection);
	Object[] implInfo = ontology.bestCollectionToExtend(collection);
	// KBObject is the base when the ontology offers no collection to extend; the collection's own
	// methods are then implemented here.
	String basename = "com/kb/client/KBObject";
	Method[] methods;
	if (implInfo == null) {
		methods = ontology.definesMethods(collection);
	}
	else {
		Object base = implInfo[0];
		basename = varName(base);
		methods = (Method[]) implInfo[1];
	}
	JavaClass c = new JavaClass(classname, basename);
	c.setSourceFile(javaName(collection)+".java");
	c.setAccess(ACC_PUBLIC);
	// Only the collection's own interface is implemented; its supers come through that interface's
	// extends list.
	addInterfaces(new Object[] {collection},c);
	addConstructor(basename,c);
	// Root classes implement getAPI by casting their Connection to the generated API class.
	if (implInfo == null) {
		/* The root classes give their connection as the API. */
		Sequence api_seq =
			aload_0()
			.append(invokevirtual("com/kb/client/KBObject",
								  "getConnection",
								  "()Lcom/kb/client/Connection;"))
			.append(checkcast(apiName()))
			.append(areturn());
		api_seq.addMethod(c,"getAPI","()L" + apiName() + ";",ACC_PUBLIC);
	}
	if (heartbeat > 9) {
		heartbeat_log.print(" extends " + basename);
		if (supers.length > 0) {
			heartbeat_log.print(" implements ");
			for (int j = 0; j < supers.length; j ++) {
				if (j > 0) {
					heartbeat_log.print(", ");
				}
				heartbeat_log.print(javaName(supers[j]));
			}
		}
		heartbeat_log.println("{");
	}
	addMethods(methods,collection,c);
	OutputStream os = new FileOutputStream(
						dir + "/" + classname + ".class");
	c.write(os);
	os.close();
	if (heartbeat > 9) {
		heartbeat_log.println("}");
		heartbeat_log.println();
	}
	}
/** Generates a constructor that builds the oid from the arguments */
	public void addConstructor(Object function, Object[] signature, String base, JavaClass c)
	{
	// The function term's first argument is the functor. The constructor calls the base no-arg
	// constructor, then stores a new Structure(functor, args...) as oid; two arguments give
	// Structure descriptor "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;)V".
	String functor = (String) ((Structure)function).arg(0);
	Sequence seq =
		aload_0()
		.append(invokespecial(base,"<init>","()V"))
		.append(aload_0())
		.append(new_("com/kb/xsb/Structure"))
		.append(dup())
		.append(ldc(functor));
	String struct_constructor_sig = "(Ljava/lang/Object;";
	boolean native_alternative = false;
	for (int i = 0; i < signature.length; i ++) {
		seq = seq.append(load(signature[i],i + 1,true));
		struct_constructor_sig += "Ljava/lang/Object;";
	}
	struct_constructor_sig += ")V";
	seq =
		seq
		.append(invokespecial("com/kb/xsb/Structure",
							  "<init>",
							  struct_constructor_sig))
		.append(putfield("com/kb/client/KBObject", "oid",
						 "Ljava/lang/Object;"))
		.append(return_());
	// The public descriptor uses the declared argument types and returns V.
	String sig = signature(signature,void.class);
	seq.addMethod(c,"<init>",sig,ACC_PUBLIC);
	}
/** Load argument [i], of type [s], onto the stack */
	Sequence load(Object s, int i, boolean dereference)
	{
	// Integer and Float types box the int or float local into a wrapper, since Structure and
	// makeQuery take Objects.
	if (s instanceof Integer) {
		return new_("java/lang/Integer")
			.append(dup())
			.append(iload(i))
			.append(invokespecial("java/lang/Integer","<init>","(I)V"))
			;
	}
	else if (s instanceof Float) {
		return new_("java/lang/Float")
			.append(dup())
			.append(fload(i))
			.append(invokespecial("java/lang/Float","<init>","(F)V"))
			;
	}
	else if (s.equals("1")) {
		return aload(i);
	}
	else if (dereference) {
		return aload(i)
				.append(checkcast("com/kb/client/KBObject"))
				.append(invokevirtual("com/kb/client/KBObject",
									  "getOid",
									  "()Ljava/lang/Object;"));
	}
	else {
		return aload(i);
	}
	}
/** Adds the default constructor to [c] */
	public void addConstructor(String base, JavaClass c)
	{
	// This sequence has no labels, so UndefinedLabelException is unexpected and becomes an Error.
	try {
	Sequence seq =
		aload_0()
		.append(invokespecial(base,"<init>","()V"))
		.append(return_());
	 Bytecodes b = new Bytecodes(seq,c);
	 c.addMethod("<init>","()V",ACC_PUBLIC,
				 seq.max_stack(),seq.max_vars() + 1,
				 b.toByteArray(),
				 null,
				 null,
				 null);
	}
	catch(UndefinedLabelException e) {
		throw new Error("Unexpected exception: " + e.getMessage());
	}
	}
/** Adds all of the supers to [c]. */
	public void addInterfaces(Object[] supers, JavaClass c)
	{
	 // Each super is named through ifName, so it resolves to its generated interface.
	 for (int j = 0; j < supers.length; j ++) {
		 c.addInterface(ifName(supers[j]));
	 }
	}

/** Adds all of the methods to [c]. */
	public void addMethods(Method[] methods, Object collection, JavaClass c)
		throws KBException
	{
	for (int i = 0; i < methods.length; i ++) {
		Method method = methods[i];
		if (heartbeat > 9) {
			heartbeat_log.println("// Adding method " + methods[i] +
				" to " + collection);
		}
		// Problem predicates with arguments are skipped, and the notice is printed whatever the
		// heartbeat level.
		if (method.args.length > 0 &&
			ontology.isProblemPredicate(method.pred)) {
			heartbeat_log.println("// Ignoring problem predicate " +
								  method.pred);
			continue;
		}
		// Each method returns a new enumerator of its return collection, built from this, the
		// predicate id and the binding pattern.
		String enumerator = returnType(method);
		Sequence seq =
			new_(enumerator)
			.append(dup())
			.append(aload_0())
			.append(sipush(lookupPred(method.pred)))
			.append(bipush(bindingPattern(method)));
		// Exactly two argument slots are passed: missing ones become null and arguments beyond two
		// are not passed.
		for (int j = 0; j < 2; j ++) {
			if (j < method.args.length) {
			seq = seq.append(aload(j+1));
		}
		else {
			seq = seq.append(aconst_null());
		}
		}
		seq = seq.append(invokespecial(enumerator,"<init>",
					 		   "(Lcom/kb/client/KBObject;"
					   + "IILjava/lang/Object;Ljava/lang/Object;)V"))
					   .append(areturn());
		String[] sigs = methodSig(method,collection);
		if (sigs != null) {
			seq.addMethod(c,sigs[0],sigs[1],ACC_PUBLIC);
			if (heartbeat > 9) {
				heartbeat_log.println("    " + sigs[0] +
					sigs[1]);
			}
		}
	}
	}
/** Adds all of the methods to [c], defined by the interface for [collection] */
	public void addInterfaceMethods(Method[] methods, Object collection, JavaClass c)
		throws KBException
	{
	// Uses the same problem-predicate filter as addMethods for matching declarations.
	for (int i = 0; i < methods.length; i ++) {
		Method method = methods[i];
		if (method.args.length > 0 &&
			ontology.isProblemPredicate(method.pred)) {
			heartbeat_log.println("// Ignoring problem predicate " +
								  method.pred);
			continue;
		}
		String[] sigs = methodSig(methods[i],collection);
		if (sigs != null) {
		c.addMethod(sigs[0],sigs[1],ACC_PUBLIC | ACC_ABSTRACT,
					0,0,null,null,null,null);
		}
	}
	}
/** Returns the method name and signature, given a method */
	public String[]  methodSig(Method method, Object collection)
		throws KBException
	{
	// With no arguments and me not 1 the name gets "_inv", so predicate p with me 2 becomes
	// "p_inv". signature(args,null) leaves the return open and the enumerator is appended: args
	// {Integer} and a Person return give "(I)Lp/enum_/PersonEnum;".
	String name = javaName(method.pred);
	if (method.args.length == 0 && method.me != 1) {
		name = javaName(method.pred) + "_inv";
	}
	Object[] args = new Object[method.args.length];
	for (int x = 0; x < args.length; x ++) {
		args[x] = ontology.argIsa(method.pred,method.args[x]);
	}
	String signature = signature(args,null);
	signature +=
		"L" + enumName(ontology.argIsa(method.pred,method.ret)) + ";";
	return new String[] {name,signature};
	}
/** Returns [pkg]/[cls] */
	static String concat(String pkg, String cls)
	{
	// A null or empty pkg yields cls unchanged; pkg "a/b" with "var/XVar" gives "a/b/var/XVar".
	return (pkg == null || pkg.length() == 0)
				? cls
				: (pkg + "/" + cls);
	}
/** Returns the return type for a method */
	public String returnType(Method method) throws KBException
	{
	return enumName(ontology.argIsa(method.pred,method.ret));
	}
/** Returns the name of the Enumerator class for a collection */
	String enumName(Object collection)
	{
	return concat(pkg,"enum_/" + javaName(collection) + "Enum");
	}
/** Returns the name of the Interface class for a particular collection */
	String ifName(Object collection)
	{
	return concat(pkg,javaName(collection));
	}
/** Returns the application-specific subclass of Connection */
	String apiName()
	{
	return concat(pkg,"api/API");
	}
/** Returns the complete name of the variable class which
** generates all variables. */
	String varClassName()
	{
	return concat(pkg,"api/Variable");
	}
/** Returns the name of the Var class for a collection, or an array type for array collections */
	String varName(Object collection)
	{
	// Arrays map to an array of the element's Var class, e.g. "[Lvar/XVar;" with an empty pkg.
	if (collection instanceof Structure) {
	Structure s = (Structure) collection;
	if (s.functor().equals("array")) {
		return "[L" + varName(s.arg(0)) + ";";
	}}
	return concat(pkg,"var/" + javaName(collection) + "Var");
	}
/** Returns the complete name of a function class */
	String functionName(Object fn)
	{
	return qualifiedJavaName("fn",fn);
	}
/** Returns the complete name of a java entity */
	String qualifiedJavaName(String sub_pkg, Object name)
	{
	// A null sub_pkg makes the inner concat return just the Java name.
	return concat(pkg,concat(sub_pkg,javaName(name)));
	}
/** Returns the complete name of a java entity */
	String qualifiedJavaName(Object name)
	{
	return qualifiedJavaName(null,name);
	}
/** Returns the binding pattern */
	byte bindingPattern(Method m)
	{
	// me fills the high four bits and ret the low ones, so me 1 and ret 2 give 18; ret must stay
	// below 16 to keep the fields apart, and the result must fit bipush's byte.
	return (byte) ((m.me << 4) | (m.ret));
	}
/** Returns the java name of an object */
	public String javaName(Object name)
	{
	// Every lookup and generated name goes through this, so all name comparisons agree.
	return Misc.javaName(name);
	}
	static Class loadClass(String className)
	{
	try {
		return Class.forName(className);
	}
	catch (ClassNotFoundException e) {
		// A missing class becomes an unchecked NoClassDefFoundError, so callers need not declare
		// ClassNotFoundException.
		throw new NoClassDefFoundError(e.getMessage());
	}
	}
}
