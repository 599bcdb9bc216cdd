package COM.sootNsmoke.instructions;

/* A stand-in for COM.sootNsmoke.instructions.Instructions, written
** from APIGen's calls: one method per JVM instruction that APIGen
** emits, each giving a Sequence of that one instruction. */
public class Instructions {
	public static Sequence aconst_null()
	{
	return new Sequence(0x01, 0, null, 1, -1);
	}
	public static Sequence iconst(int n)
	{
	if (n >= -1 && n <= 5) {
		return new Sequence(0x03 + n, 0, null, 1, -1);
	}
	if (n == (byte) n) {
		return bipush((byte) n);
	}
	if (n == (short) n) {
		return sipush(n);
	}
	return new Sequence(0x12, 0, new Integer(n), 1, -1);
	}
	public static Sequence bipush(byte n)
	{
	return new Sequence(0x10, n, null, 1, -1);
	}
	public static Sequence sipush(int n)
	{
	return new Sequence(0x11, n, null, 1, -1);
	}
	public static Sequence ldc(String s)
	{
	return new Sequence(0x12, 0, s, 1, -1);
	}
	public static Sequence iload(int n)
	{
	return new Sequence(0x15, n, null, 1, n);
	}
	public static Sequence fload(int n)
	{
	return new Sequence(0x17, n, null, 1, n);
	}
	public static Sequence aload(int n)
	{
	return new Sequence(0x19, n, null, 1, n);
	}
	public static Sequence iload_2()
	{
	return new Sequence(0x1c, 0, null, 1, 2);
	}
	public static Sequence iload_3()
	{
	return new Sequence(0x1d, 0, null, 1, 3);
	}
	public static Sequence aload_0()
	{
	return new Sequence(0x2a, 0, null, 1, 0);
	}
	public static Sequence aload_1()
	{
	return new Sequence(0x2b, 0, null, 1, 1);
	}
	public static Sequence dup()
	{
	return new Sequence(0x59, 0, null, 1, -1);
	}
	public static Sequence areturn()
	{
	return new Sequence(0xb0, 0, null, -1, -1);
	}
	public static Sequence return_()
	{
	return new Sequence(0xb1, 0, null, 0, -1);
	}
	public static Sequence getfield(String c, String name, String type)
	{
	return new Sequence(0xb4, 0, new String[] {c, name, type},
						slots(type) - 1, -1);
	}
	public static Sequence putfield(String c, String name, String type)
	{
	return new Sequence(0xb5, 0, new String[] {c, name, type},
						-slots(type) - 1, -1);
	}
	public static Sequence invokevirtual(String c, String name, String desc)
	{
	return invoke(0xb6, c, name, desc);
	}
	public static Sequence invokespecial(String c, String name, String desc)
	{
	return invoke(0xb7, c, name, desc);
	}
	public static Sequence new_(String c)
	{
	return new Sequence(0xbb, 0, c, 1, -1);
	}
	public static Sequence checkcast(String c)
	{
	return new Sequence(0xc0, 0, c, 0, -1);
	}
	/* Pops the object and the arguments, pushes the result. */
	static Sequence invoke(int opcode, String c, String name, String desc)
	{
	int close = desc.indexOf(')');
	return new Sequence(opcode, 0, new String[] {c, name, desc},
						slots(desc.substring(close + 1))
						- slots(desc.substring(1, close)) - 1, -1);
	}
	/* Stack slots taken by a run of field types: long and double
	** take two, void none. */
	static int slots(String types)
	{
	int n = 0;
	for (int i = 0; i < types.length(); i ++) {
		char t = types.charAt(i);
		if (t == 'J' || t == 'D') {
			n += 2;
		}
		else if (t != 'V') {
			n ++;
		}
		while (t == '[') {
			t = types.charAt(++ i);
		}
		if (t == 'L') {
			i = types.indexOf(';', i);
		}
	}
	return n;
	}
}
