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
public class APIGen extends Instructions implements RuntimeConstants
{
  int heartbeat = 5;
  String pkg = KBProperties.get("apiPackage");
  String dir = KBProperties.get("apiDir", ".");
  Signatures ontology;
  Object[] predicates, collections, functions;
  PrintStream heartbeat_log = System.out;
  final static String apiBase = "com/kb/client/Connection";
  final static String enumBase = "com/kb/client/ObjQuery";

  APIGen() throws KBException {
    ontology = new Signatures(null, 0);
    predicates = ontology.predicates();
    collections = ontology.collections();
    functions = ontology.functions();
  }

  public static void main(String args[]) {
    try {      
      APIGen gen = new APIGen();
      boolean gen_if = false, gen_enum = false, gen_var = false, gen_api = false,
              gen_fn = false, gen_vars = false;
      if (args.length == 0)
	gen_vars = gen_api = gen_var = gen_fn = gen_enum = gen_if = true;
      gen.makeDirs();
      gen.makeAPIIndex();
      int i = 0;
      while (i < args.length) {
	if (args[i].equals("-e")) {
	  if (++i == args.length)
	    throw new RuntimeException("-e requires a collection");
	  gen.generateEnumerator(gen.lookupCollection(args[i]));
	} else if (args[i].equals("-v")) {
	  if (++i == args.length)
	    throw new RuntimeException("-v requires a collection");
	  gen.generateImplementation(gen.lookupCollection(args[i]));
	} else if (args[i].equals("-i")) {
	  if (++i == args.length)
	    throw new RuntimeException("-i requires a collection");
	  gen.generateInterface(gen.lookupCollection(args[i]));
	} else if (args[i].equals("-f")) {
	  if (++i == args.length)
	    throw new RuntimeException("-f requires a function name");
	  gen.generateFunction(gen.lookupFunction(args[i]));
	} else if (args[i].equals("-ae")) {
	  gen_enum = true;
	} else if (args[i].equals("-ai")) {
	  gen_if = true;
	} else if (args[i].equals("-av")) {
	  gen_var = true;
	} else if (args[i].equals("-af")) {
	  gen_fn = true;
	} else if (args[i].equals("-vc")) {
	  gen_vars = true;
	} else if (args[i].equals("-a")) {
	  gen_api = true;
        }
	i++;
      }

      if (gen_api)
	gen.makeAPIClass(); // Generate API
      if (gen_if)
	gen.generateInterfaces(); // Generate interfaces
      if (gen_enum)
	gen.generateEnumerators(); // Generate enumerators
      if (gen_var)
	gen.generateImplementations(); // Generate implementations
      if (gen_fn)  // Generate function classes
        gen.generateFunctions(); 
      if (gen_vars)
	gen.generateVarClass(); // Generate variable class

    } catch (Throwable exc) {
       exc.printStackTrace();
    }
    System.out.println("Done");
  }

  /**
   * Look up the collection in the ontology
   */
  public int lookupCollection(Object collection) {
    String name = javaName(collection);
    for (int i = 0; i < collections.length; ++i) {
      if (name.equals(javaName(collections[i])))
	return i;
    }
    throw new RuntimeException("Cannot find collection "+collection);
  }

  /**
   * Look up the predicate in the ontology
   */
  public int lookupPred(Object collection) {
    String name = javaName(collection);
    for (int i = 0; i < predicates.length; ++i) {
      if (name.equals(javaName(predicates[i])))
	return i;
    }
    throw new RuntimeException("Cannot find predicate "+collection);
  }

  /**
   * Look up the function in the ontology
   */
  public Object lookupFunction(Object function) {
    String name = javaName(function);
    for (int i = 0; i < functions.length; ++i) {
      if (name.equals(javaName(functions[i])))
	return functions[i];
    }
    throw new RuntimeException("Cannot find function "+function);
  }

  /**
   * Generate classes for all functions in the ontology
   */
  public void generateFunctions() throws IOException, KBException
  {
    Object[] fns = ontology.functions();
    for (int i = 0; i < fns.length; i++) {
      generateFunction(fns[i]);
    }
  }

  public void generateFunction(Object fn) throws IOException, KBException
  {
    String fn_class = functionName(fn);
    if (heartbeat > 0) heartbeat_log.println("class "+fn_class);
    if (heartbeat > 9) heartbeat_log.println("{");
    Object[] result_isa = ontology.results(fn);
    Object[] bactt = ontology.bestCollectionToExtend(fn);
    if (bactt == null) 
      throw new OntologyException("Function "+fn+" does not have a valid result");
    String supername = varName(bactt[0]);
    Method[] methods = (Method[]) bactt[1];

    // Create the function class
    JavaClass jc = new JavaClass(fn_class, supername);
    jc.setSourceFile(javaName(fn)+".java");
    jc.setAccess(ACC_PUBLIC);
    addInterfaces(result_isa, jc);

    Object[][] signatures = ontology.signatures(fn);
    for (int i = 0; i < signatures.length; i++) {
      addConstructor(fn, signatures[i], supername, jc);
    }

    // The constructor from the oid of an object
    {
      Sequence seq = aload_0();
      seq = seq.append(invokespecial(supername, "<init>", "()V"));
      seq = seq.append(aload_0()).append(aload_1());
      seq = seq.append(putfield("com/kb/client/KBObject", "oid",
			  "Ljava/lang/Object;"));
      seq = seq.append(return_());
      seq.addMethod(jc, "<init>", "(Ljava/lang/Object;)V", ACC_PUBLIC);
    }

    // Add the methods of the extended collection
    Method[] encl_pred = methods;
    addMethods(encl_pred, fn, jc);
    
    // Accessors for the arguments of the function
    Object[] sig1 = signatures[0];
    for (int i= 1; i <= sig1.length; i++)  {
      Object argisa = ontology.argIsa(fn, i);
      String fsig = signature(argisa);
      String name = (String) ontology.argName(fn, i);
      Sequence seq = (aload_0()
		      .append(ldc(varName(argisa).replace('/', '.')))
		      .append(aload_0())
		      .append(getfield("com/kb/client/KBObject", "oid",
				       "Ljava/lang/Object;"))
		      .append(checkcast("com/kb/xsb/Structure"))
		      .append(iconst(i-1))
		      .append(invokevirtual("com/kb/xsb/Structure", "arg",
					    "(I)Ljava/lang/Object;"))
		      .append(invokevirtual("com/kb/client/KBObject",
					    "createObject",
					    "(Ljava/lang/String;"+
					    "Ljava/lang/Object;"+
					    ")Ljava/lang/Object;"))
		      .append(checkcast(signature(argisa)))
		      .append(areturn()));
      seq.addMethod(jc, name, "()"+fsig, ACC_PUBLIC);
    }

    // Write the function class out
    OutputStream f = 
      new FileOutputStream(dir+"/"+fn_class+".class");
    jc.write(f);
    f.close();
    if (heartbeat > 9) heartbeat_log.println("}");
    if (heartbeat > 9) heartbeat_log.println();
  }

  /**
   * Generate the class for accessing all the variable types
   */
  public void generateVarClass() throws IOException {
    if (heartbeat > 0) heartbeat_log.println("Creating Variable.class");
    String class_name = varClassName();
    String supername = "java/lang/Object";
    JavaClass jc = new JavaClass(class_name, supername);
    jc.setAccess(ACC_PUBLIC);
    {
      Sequence seq = aload_0();
      seq = seq.append(invokespecial(supername, "<init>", "()V"));
      seq = seq.append(return_());
      seq.addMethod(jc, "<init>", "()V", ACC_PUBLIC);
    }
    Object[] sig0 = new Object[0];
    for (int i= 0; i < collections.length; i++)
      {
	Object collection = collections[i];
	new_(varName(collection))
	 .append(dup())
	 .append(invokespecial(varName(collection), "<init>", "()V"))
	 .append(areturn())
	 .addMethod(jc, javaName(collection),
		    signature(sig0, collection) , ACC_PUBLIC | ACC_STATIC);
    }

    jc.setAccess(ACC_PUBLIC);
    // Write the class out
    OutputStream f = 
      new FileOutputStream(dir+"/"+class_name+".class");
    jc.write(f);
    f.close();
    if (heartbeat > 0) heartbeat_log.println("Created "+class_name);
  }

  /**
   * Generate the application-specific subclass of Connection
   */
  public void makeAPIClass() throws IOException, KBException {
    String class_name = apiName();
    JavaClass jc = new JavaClass(class_name, apiBase);
    aload_0().append(aload_1()).append
     (invokespecial(apiBase, "<init>", "(Ljava/lang/String;)V"))
     .append(aload_0()).append(invokevirtual(apiBase, "init_api", "()V"))
     .append(return_())
     .addMethod(jc, "<init>", "(Ljava/lang/String;)V", ACC_PUBLIC);
    aload_0().append(aconst_null()).append
     (invokespecial(apiBase, "<init>", "(Ljava/lang/String;)V"))
     .append(aload_0()).append(invokevirtual(apiBase, "init_api", "()V"))
     .append(return_())
     .addMethod(jc, "<init>", "()V", ACC_PUBLIC);
    aload_0().append(aload_1()).append(iload_2()).append
     (invokespecial(apiBase, "<init>", "(Ljava/lang/String;I)V"))
     .append(aload_0()).append(invokevirtual(apiBase, "init_api", "()V"))
     .append(return_())
     .addMethod(jc, "<init>", "(Ljava/lang/String;I)V", ACC_PUBLIC);
    jc.setAccess(ACC_PUBLIC);
    addQueries(jc); // Add API methods for all queries
    OutputStream f = 
      new FileOutputStream(dir+"/"+class_name+".class");
    jc.write(f);
    f.close();
  }

  /**
   * Add API methods for all queries
   */
  public void addQueries(JavaClass jc) throws IOException, KBException {
    if (heartbeat > 0) heartbeat_log.println("Generating Queries");
    for (int i= 0; i < predicates.length; i++) {
      Object pred = predicates[i];
      Object[][] signals = ontology.signatures(pred);
      for (int j = 0; j < signals.length; j++) {
	Object[] sig0 = signals[j];
	Sequence seq = aload_0().append(sipush(i));
	String sig = "(I";
	for (int k= 0; k < sig0.length; k++)  {
	  seq = seq.append(load(sig0[k], k+1, false));
	  sig += "Ljava/lang/Object;";
	}
	seq.append(invokevirtual(apiBase, "makeQuery", sig+")Lcom/kb/client/Query;"))
	 .append(areturn())
	 .addMethod(jc, javaName(pred),
		    signature(sig0, com.kb.client.Query.class) , ACC_PUBLIC);
      }
    }
  }

  /**
   * Returns the signature of a type
   */
  String signature(Object t) throws OntologyException {
    if (t instanceof Structure) {
      Structure s = (Structure) t;
      if (s.functor().equals("array"))
	return "["+signature(s.arg(0));
    }
    if (t instanceof Class) {
      Class c = (Class) t;
      if (c==Void.TYPE)
	return "V";
      else
	return "L"+c.getName().replace('.', '/')+";";
    }
    else if (t == null)
      return "";
    else if (t instanceof Float)
      return "F";
    else if (t instanceof Integer)
      return "I";
    else if (t instanceof String && t.equals("1"))
      return "Ljava/lang/String;";
    else
      return "L"+ifName(t)+";";
  }

  /**
   * Returns the signature for a type
   */
  public String signature(Object[] argt, Object rt) {
    String sig="(";
    for (int i=0; i < argt.length; i++)
      sig = sig+signature(argt[i]);
    return sig+")"+signature(rt);
  }

  /**
   * Generate api_index, a file containing the predicate names and the collections
   */
  public void makeAPIIndex() throws IOException {
    if (heartbeat > 0)
      heartbeat_log.println("Generating api_index");
    String filename = dir+"/"+qualifiedJavaName("api_index");
    FileOutputStream f = new FileOutputStream(filename);
    ObjectOutputStream g = new ObjectOutputStream(f);
    String[] rawPred = new String[predicates.length];
    for (int i = 0; i < rawPred.length; i++) {
      rawPred[i] = (String) ((Structure) predicates[i]).arg(0);
    }
    g.writeObject(rawPred);
    g.writeObject(collections);
    f.close();
    if (heartbeat > 0) heartbeat_log.println("Created "+filename+
					     " with "+predicates.length+
					     " predicates and "+
					     collections.length+" collections");
  }

  /**
   * Make directories for APIGen output files
   */
  public void makeDirs() throws IOException {
    makeDir(dir);
    makeDir(dir+"/"+pkg);
    makeDir(dir+"/"+concat(pkg, "var"));
    makeDir(dir+"/"+concat(pkg, "enum"));
    makeDir(dir+"/"+concat(pkg, "fn"));
    makeDir(dir+"/"+concat(pkg, "api"));
  }

  public void makeDir(String dname) throws IOException {
    File d = new File(dname);
    if (!d.exists()) {
      if (heartbeat > 0) heartbeat_log.println("Making "+dname);
      if (!d.mkdirs()) 
	throw new IOException("Could not make directory "+dname);
    }
  }

  /**
   * Generates the KBEnumerators for each collection
   */
  public void generateEnumerators() throws IOException {
    for (int i= 0; i < collections.length; i++) {
      generateEnumerator(i);
    }
  }

  public void generateEnumerator(int i) throws IOException {
    Object collection = collections[i];
    String class_name = enumName(collection);
    
    if (heartbeat > 0)
      heartbeat_log.println("public class "+class_name);

    JavaClass jc = new JavaClass(class_name, enumBase);

    // The constructor passes the collection index on to the superclass
    Sequence constructSeq =
      (aload_0().append(aload_1()).append(iload_2()).append(iload_3())
       .append(sipush(i)).append(aload(4)).append(aload(5))
       .append(invokespecial(enumBase, "<init>",
       "(Lcom/kb/client/KBObject;IIILjava/lang/Object;Ljava/lang/Object;)V"))
       .append(return_()));
    Sequence nextSeq =
      (aload_0()
	 .append(invokevirtual(enumBase,"nextElement", "()Ljava/lang/Object;"))
	 .append(checkcast(ifName(collection)))
       .append(areturn()));
    Sequence nextSeqi =
      (aload_0()
       .append(aload_1())
       .append(invokevirtual(enumBase, "nextElement",
			     "(Lcom/kb/client_server/Metadata;)Ljava/lang/Object;"))
       .append(checkcast(ifName(collection)))
       .append(areturn()));
    try {
      Bytecodes code = new Bytecodes(constructSeq, jc);
      jc.addMethod("<init>",
		   "(Lcom/kb/client/KBObject;IILjava/lang/Object;Ljava/lang/Object;)V",
		   ACC_PUBLIC,
		   constructSeq.max_stack(), constructSeq.max_vars()+1,
		   code.toByteArray(), null, null, null);
      Bytecodes code2 = new Bytecodes(nextSeq, jc);
      jc.addMethod("next", "()L"+ifName(collection)+";", ACC_PUBLIC,
		   nextSeq.max_stack(), nextSeq.max_vars()+1,
		   code2.toByteArray(), null, null, null);
      Bytecodes code3 = new Bytecodes(nextSeqi, jc);
      jc.addMethod("next", "(Lcom/kb/client_server/Metadata;)L"+ifName(collection)+';',
		   ACC_PUBLIC, nextSeqi.max_stack(), nextSeqi.max_vars()+1,
		   code3.toByteArray(), null, null, null);
    } catch (UndefinedLabelException e) { e.printStackTrace(); }
      
    jc.setSourceFile(
      javaName(collection+"Enum")+".java");
    jc.setAccess(ACC_PUBLIC);
    // Write the enumerator
    OutputStream f = new FileOutputStream(dir+"/"+class_name+".class");
    jc.write(f);
    f.close();
  }
  
  /**
   * Generates the interface definitions for all collections
   */
  public void generateInterfaces() throws IOException, KBException {
    Object[] collections = ontology.collections();
    for (int i = 0; i < collections.length; i++)
      generateInterface(i);
  }

  /**
   * Scans the supers and methods of a Collection and writes the subinterface.
   */
  public void generateInterface(int c) throws IOException, KBException {
    Object collection = collections[c];
    if (heartbeat > 1)
      heartbeat_log.println("interface "+javaName(collection));

    // Compute all the supers and methods for this interface
    Object[] supers = ontology.supers(collection);
    Method[] methods = ontology.definesMethods(collection);
    
    // Create a JavaClass to generate this interface
    String class_name = ifName(collection);

    JavaClass jc = new JavaClass(class_name, "java/lang/Object");
    jc.setSourceFile(javaName(collection)+".java");
    jc.setAccess(ACC_PUBLIC | ACC_INTERFACE);

    addInterfaces(supers, jc);
    addInterfaceMethods(methods, collection, jc);
    jc.addField("collection_id", ACC_PUBLIC | ACC_STATIC | ACC_FINAL, c);
    OutputStream f = 
      new FileOutputStream(dir+"/"+ifName(collection)+".class");
    jc.write(f);
    f.close();
    if (heartbeat > 9) {
      if (supers.length>0) {
	heartbeat_log.print(" extends ");
	for (int j=0; j < supers.length; j++) {
	  if (j>0) heartbeat_log.print(", ");
	  heartbeat_log.print(javaName(supers[j]));
	}
      }
      heartbeat_log.println();
    }
  }

  /**
   * Generates the implementation class for each collection
   */
  public void generateImplementations() throws IOException, KBException {
    Object[] collections = ontology.collections();
    for (int i = 0; i < collections.length; i++)
      generateImplementation(i);
  }

  /**
   * Generates the implementation class for a collection
   */
  public void generateImplementation(int c) throws IOException, KBException {
    Object collection = collections[c];
    String class_name = varName(collection);
    if (heartbeat > 0) heartbeat_log.println("class "+class_name);
    
    // Compute all the supers and methods for this class
    Object[] supers = ontology.supers(collection);
    Object[] bactt = ontology.bestCollectionToExtend(collection);

    // Classname of the superclass
    String supername;
    Method[] methods;
    if (bactt == null) {
      supername = "com/kb/client/KBObject";
      methods = ontology.definesMethods(collection);
    } else {
      supername = varName(bactt[0]);
      methods = (Method[]) bactt[1];
    }

    // Create a JavaClass to generate this class
    JavaClass jc = new JavaClass(class_name, supername);
    jc.setSourceFile(javaName(collection)+".java");
    jc.setAccess(ACC_PUBLIC);
    addInterfaces(new Object[]{collection}, jc);
    addConstructor(supername, jc);
    if (heartbeat > 9) {
      heartbeat_log.print(" extends "+supername);
      if (supers.length > 0) {
	heartbeat_log.print(" implements ");
	for (int j = 0; j < supers.length; j++) {
	  if (j>0) heartbeat_log.print(", ");
	  heartbeat_log.print(javaName(supers[j]));
	}
      }
      heartbeat_log.println("{");
    }
    addMethods(methods, collection, jc); // Add all methods
    
    OutputStream f = 
      new FileOutputStream(dir+"/"+class_name+".class");
    jc.write(f);
    f.close();
    if (heartbeat > 9) {
      heartbeat_log.println("}");
      heartbeat_log.println();
    }
  }

  /**
   * Generates a constructor that builds the oid from the arguments
   */
  public void addConstructor(Object method, Object[] sig,
			     String supername, JavaClass jc) {
    String pred = (String) ((Structure) method).arg(0);
    Sequence api = aload_0().append(invokespecial(supername, "<init>", "()V"));
    api = api.append(aload_0());
    api = api.append(new_("com/kb/xsb/Structure"))
	     .append(dup())
	     .append(ldc(pred));
    String sig0 = "(Ljava/lang/String;";
    int body = 0;
    for (int i= 0; i < sig.length; i++)  {
      api = api.append(load(sig[i], i+1, true));
      sig0 += "Ljava/lang/Object;";
    }
      
    api.append(invokespecial("com/kb/xsb/Structure", "<init>", sig0+")V"))
     .append(putfield("com/kb/client/KBObject", "oid", "Ljava/lang/Object;"))
     .append(return_())
     .addMethod(jc, "<init>", signature(sig, void.class), ACC_PUBLIC);
  }

  /**
   * Load an argument of name [arg] for method [method] onto the stack
   */
  Sequence load(Object type, int arg, boolean unwrap) {
    if (type instanceof Integer) {
      return (new_("java/lang/Integer")
	      .append(dup())
	      .append(iload(arg))
	      .append(invokespecial("java/lang/Integer",
				    "<init>", "(I)V")));
    } else if (type instanceof Float) {
      return (new_("java/lang/Float")
	      .append(dup())
	      .append(fload(arg))
	      .append(invokespecial("java/lang/Float", "<init>", "(F)V")));
    } else if (type.equals("1")) {
      return aload(arg);
    }
    else if (unwrap)
      return (aload(arg)
	      .append(checkcast("com/kb/client/KBObject"))
	      .append(invokevirtual("com/kb/client/KBObject", "getOid",
				    "()Ljava/lang/Object;")));
    else
      return aload(arg);
  }

  /**
   * Adds the default constructor to [jc]
   */
  public void addConstructor(String supername, JavaClass jc)  {
    try {
      Sequence api = (aload_0()
	   .append(invokespecial(supername, "<init>", "()V"))
	   .append(return_()));
      Bytecodes code = new Bytecodes(api, jc);
      jc.addMethod("<init>", "()V", ACC_PUBLIC,
		   api.max_stack(), api.max_vars()+1,
		   code.toByteArray(), null, null, null);
    } catch (UndefinedLabelException e) {
      throw new Error("Unexpected exception: "+e.getMessage());
    }
  }

  /**
   * Adds all of the supers to [jc].
   */
  public void addInterfaces(Object[] supers, JavaClass jc) {
    for (int i = 0; i < supers.length; i++) {
      jc.addInterface(ifName(supers[i]));
    }
  }

  /**
   * Adds all of the methods to [jc].
   */
  public void addMethods(Method[] methods, Object collection, JavaClass jc)
       throws KBException  {
    for (int i = 0; i < methods.length; i++) {
      Method m = methods[i];
      if (heartbeat > 9) {
	heartbeat_log.println("// Adding method "+methods[i]+
	  " to "+collection);
      }

      if (m.args.length > 0 && ontology.isProblemPredicate(m.pred)) {
	heartbeat_log.println("// Ignoring problem predicate "+
			      m.pred);
	continue;
      }
      String rt = returnType(m);
      Sequence api = (new_(rt)
        .append(dup())
        .append(aload_0())
        .append(sipush(lookupPred(m.pred)))
        .append(bipush(bindingPattern(m))));
      for (int j=0; j < 2; j++)
        if (j < m.args.length)
          api = api.append(aload(j+1));
        else
          api = api.append(aconst_null());
      api = (api.append(invokespecial(rt, "<init>",
				      "(Lcom/kb/client/KBObject;IILjava/lang/Object;Ljava/lang/Object;)V"))
	.append(areturn()));

      String sig[] = methodSig(m, collection);
      if (sig != null) {
        api.addMethod(jc, sig[0], sig[1], ACC_PUBLIC);
        if (heartbeat > 9)
	  heartbeat_log.println("    "+sig[0]+sig[1]);
      }
    }
  }

  /**
   * Adds all of the methods to [jc], defined by the interface for [collection]
   */
  public void addInterfaceMethods(Method[] methods, Object collection,
				  JavaClass jc)
       throws KBException  {
    for (int i = 0; i < methods.length; i++) {
      Method m = methods[i];
      if (m.args.length > 0 && ontology.isProblemPredicate(m.pred)) {
	heartbeat_log.println("// Ignoring problem predicate "+
			      m.pred);
	continue;
      }
      String mname_sig[] = methodSig(methods[i], collection);
      if (mname_sig != null)
	jc.addMethod(mname_sig[0], mname_sig[1],
		     ACC_PUBLIC | ACC_ABSTRACT,
		     0, 0, null, null, null, null);
      }
  }

  /**
   * Returns the method name and signature, given a method
   */
  public String[] methodSig(Method m, Object collection) throws KBException {
    String mname = javaName(m.pred);
    if (m.args.length == 0 && m.me != 1)
      mname = javaName(m.pred)+"_inv";

    Object[] argt = new Object[m.args.length];
    for (int j = 0; j < argt.length; j++) {
      Object argisa = ontology.argIsa(m.pred, m.args[j]);
      argt[j] = argisa;
    }
    String sig = signature(argt, null);
    sig += "L"+enumName(ontology.argIsa(m.pred, m.ret))+";";
    return new String[]{mname, sig};
  }

  /**
   * Returns the binding pattern
   */
  byte bindingPattern(Method m) {
    return (byte) ((m.me << 4)|m.ret);
  }  

  /**
   * Returns [pkg]/[name]
   */
  static String concat(String pkg, String name) {
    return ((pkg==null || pkg.length()==0) ? name : pkg+"/"+name);
  }

  /**
   * Returns the return type for a method
   */
  public String returnType(Method m) throws KBException {
    return enumName(ontology.argIsa(m.pred, m.ret));
  }

  /**
   * Returns the name of the Enumerator class for a collection
   */
  String enumName(Object collection) {
    return concat(pkg, "enum/"+javaName(collection)+"Enum");
  }

  /**
   * Returns the name of the Interface class for a particular collection
   */
  String ifName(Object collection) {
    return concat(pkg, javaName(collection));
  }

  /**
   * Returns the application-specific subclass of Connection
   */
  String apiName() {
    return concat(pkg, "api/API");
  }

  /**
   * Returns the complete name of the variable class which
   * generates all variables.
   */
  String varClassName() {
    return concat(pkg, "api/Variable");
  }

  /**
   * Returns the name of the Var class for a collection, or an array type for array collections
   */
  String varName(Object collection) {
    if (collection instanceof Structure) {
      Structure lhs1 = (Structure) collection;
      if (lhs1.functor().equals("array")) {
	return "[L"+varName(lhs1.arg(0))+";";
      }
    }
    return concat(pkg, "var/"+javaName(collection)+"Var");
  }

  /**
   * Returns the complete name of a function class
   */
  String functionName(Object fn) {
    return qualifiedJavaName("fn", fn);
  }

  /**
   * Returns the complete name of a java entity
   */
  String qualifiedJavaName(String pfx, Object name) {
    return concat(pkg, concat(pfx, javaName(name)));
  }

  /**
   * Returns the complete name of a java entity
   */
  String qualifiedJavaName(Object name) {
    return qualifiedJavaName(null, name);
  }

  /**
   * Returns the java name of an object
   */
  public String javaName(Object name)  {
    return Misc.javaName(name);
  }
}
