package COM.sootNsmoke.jvm;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

/* A stand-in for COM.sootNsmoke.jvm.JavaClass, written from APIGen's
** calls: one class file (version 45.3) with its constant pool,
** interfaces, int constant fields, methods and source file name.
** Pool entries are a String (Utf8) or an int[] {tag, u2 or u4 ...}. */
public class JavaClass {
int
	access,
	this_class,
	super_class,
	source_file;
Vector
	pool = new Vector(),
	interfaces = new Vector(),
	fields = new Vector(),
	methods = new Vector();
Hashtable
	pool_index = new Hashtable();

	public JavaClass(String name, String superName)
	{
	pool.addElement(null);	// entry 0 is not used
	this_class = classRef(name);
	super_class = classRef(superName);
	}
	public void setAccess(int access)
	{
	this.access = access;
	}
	public void setSourceFile(String file)
	{
	utf8("SourceFile");
	source_file = utf8(file);
	}
	public void addInterface(String name)
	{
	interfaces.addElement(new Integer(classRef(name)));
	}
	/* A static final int field with its ConstantValue. */
	public void addField(String name, int access, int value)
	{
	fields.addElement(new int[] {access, utf8(name), utf8("I"),
								 utf8("ConstantValue"), intRef(value)});
	}
	/* No code makes an abstract method. APIGen passes no exception
	** table nor other attributes: they are left out. */
	public void addMethod(String name, String desc, int access,
						  int maxStack, int maxLocals, byte[] code,
						  Object[] exceptions, Object[] codeAttributes,
						  Object[] attributes)
	{
	int[] head = {access, utf8(name), utf8(desc),
				  code == null ? 0 : utf8("Code"), maxStack, maxLocals};
	methods.addElement(new Object[] {head, code});
	}
	int constant(String key, Object entry)
	{
	Integer i = (Integer) pool_index.get(key);
	if (i == null) {
		i = new Integer(pool.size());
		pool.addElement(entry);
		pool_index.put(key, i);
	}
	return i.intValue();
	}
	int utf8(String s)
	{
	return constant("1 " + s, s);
	}
	public int intRef(int n)
	{
	return constant("3 " + n, new int[] {3, n});
	}
	public int classRef(String name)
	{
	return constant("7 " + name, new int[] {7, utf8(name)});
	}
	public int stringRef(String s)
	{
	return constant("8 " + s, new int[] {8, utf8(s)});
	}
	/* A Fieldref (tag 9) or Methodref (tag 10). */
	public int memberRef(int tag, String owner, String name, String desc)
	{
	int nat = constant("12 " + name + " " + desc,
					   new int[] {12, utf8(name), utf8(desc)});
	return constant(tag + " " + owner + " " + name + " " + desc,
					new int[] {tag, classRef(owner), nat});
	}
	public void write(OutputStream os)
		throws IOException
	{
	DataOutputStream out = new DataOutputStream(os);
	out.writeInt(0xCAFEBABE);
	out.writeShort(3);
	out.writeShort(45);
	out.writeShort(pool.size());
	for (int i = 1; i < pool.size(); i ++) {
		Object e = pool.elementAt(i);
		if (e instanceof String) {
			out.writeByte(1);
			out.writeUTF((String) e);
			continue;
		}
		int[] v = (int[]) e;
		out.writeByte(v[0]);
		if (v[0] == 3) {
			out.writeInt(v[1]);
		}
		else {
			for (int j = 1; j < v.length; j ++) {
				out.writeShort(v[j]);
			}
		}
	}
	out.writeShort(access);
	out.writeShort(this_class);
	out.writeShort(super_class);
	out.writeShort(interfaces.size());
	for (int i = 0; i < interfaces.size(); i ++) {
		out.writeShort(((Integer) interfaces.elementAt(i)).intValue());
	}
	out.writeShort(fields.size());
	for (int i = 0; i < fields.size(); i ++) {
		int[] f = (int[]) fields.elementAt(i);
		out.writeShort(f[0]);
		out.writeShort(f[1]);
		out.writeShort(f[2]);
		out.writeShort(1);
		out.writeShort(f[3]);
		out.writeInt(2);
		out.writeShort(f[4]);
	}
	out.writeShort(methods.size());
	for (int i = 0; i < methods.size(); i ++) {
		Object[] m = (Object[]) methods.elementAt(i);
		int[] head = (int[]) m[0];
		byte[] code = (byte[]) m[1];
		out.writeShort(head[0]);
		out.writeShort(head[1]);
		out.writeShort(head[2]);
		if (code == null) {
			out.writeShort(0);
			continue;
		}
		out.writeShort(1);
		out.writeShort(head[3]);
		out.writeInt(12 + code.length);
		out.writeShort(head[4]);
		out.writeShort(head[5]);
		out.writeInt(code.length);
		out.write(code);
		out.writeShort(0);	// no exception table
		out.writeShort(0);	// no attributes
	}
	if (source_file == 0) {
		out.writeShort(0);
	}
	else {
		out.writeShort(1);
		out.writeShort(utf8("SourceFile"));
		out.writeInt(2);
		out.writeShort(source_file);
	}
	out.flush();
	}
}
