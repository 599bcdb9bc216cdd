package COM.sootNsmoke.instructions;

import COM.sootNsmoke.jvm.Bytecodes;
import COM.sootNsmoke.jvm.JavaClass;
import COM.sootNsmoke.jvm.RuntimeConstants;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

/* A stand-in for COM.sootNsmoke.instructions.Sequence, written from
** APIGen's calls: a straight run of JVM instructions that knows how
** deep it takes the stack and which locals it uses. A Sequence made
** by Instructions holds one instruction; append makes a new one. */
public class Sequence {
int
	opcode,
	operand,
	push,		// change of the stack depth
	local;		// local read, or -1
Object
	ref;		// class, String/Integer constant or {owner,name,type}
Vector
	body;		// the one-instruction Sequences in order

	Sequence(int opcode, int operand, Object ref, int push, int local)
	{
	this.opcode = opcode;
	this.operand = operand;
	this.ref = ref;
	this.push = push;
	this.local = local;
	body = new Vector();
	body.addElement(this);
	}
	Sequence(Vector body)
	{
	this.body = body;
	}
	public Sequence append(Sequence s)
	{
	Vector v = (Vector) body.clone();
	v.addAll(s.body);
	return new Sequence(v);
	}
	public int max_stack()
	{
	int depth = 0, max = 0;
	for (int i = 0; i < body.size(); i ++) {
		depth += ((Sequence) body.elementAt(i)).push;
		if (depth > max) {
			max = depth;
		}
	}
	return max;
	}
	public int max_vars()
	{
	int max = -1;
	for (int i = 0; i < body.size(); i ++) {
		max = Math.max(max, ((Sequence) body.elementAt(i)).local);
	}
	return max;
	}
	/* The locals hold at least the arguments, used or not. */
	public void addMethod(JavaClass c, String name, String desc, int access)
	{
	int args = Instructions.slots(desc.substring(1, desc.indexOf(')')))
		+ ((access & RuntimeConstants.ACC_STATIC) == 0 ? 1 : 0);
	c.addMethod(name, desc, access, max_stack(),
				Math.max(max_vars() + 1, args),
				new Bytecodes(this, c).toByteArray(), null, null, null);
	}
	/* The code bytes, entering the constants in c's pool. */
	public byte[] assemble(JavaClass c)
	{
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	for (int i = 0; i < body.size(); i ++) {
		Sequence s = (Sequence) body.elementAt(i);
		int op = s.opcode, index = 0;
		switch (s.opcode) {
		case 0x10: case 0x15: case 0x17: case 0x19:	// bipush, loads
			out.write(s.opcode);
			out.write(s.operand);
			continue;
		case 0x11:					// sipush
			index = s.operand;
			break;
		case 0x12:					// ldc, ldc_w
			index = (s.ref instanceof String)
				? c.stringRef((String) s.ref)
				: c.intRef(((Integer) s.ref).intValue());
			if (index < 256) {
				out.write(s.opcode);
				out.write(index);
				continue;
			}
			op = 0x13;
			break;
		case 0xbb: case 0xc0:		// new, checkcast
			index = c.classRef((String) s.ref);
			break;
		case 0xb4: case 0xb5: case 0xb6: case 0xb7: {
			String[] r = (String[]) s.ref;
			index = c.memberRef(s.opcode < 0xb6 ? 9 : 10, r[0], r[1], r[2]);
			break; }
		default:
			out.write(s.opcode);
			continue;
		}
		out.write(op);
		out.write(index >> 8);
		out.write(index);
	}
	return out.toByteArray();
	}
}
