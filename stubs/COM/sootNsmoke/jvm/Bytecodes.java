package COM.sootNsmoke.jvm;

import COM.sootNsmoke.instructions.Sequence;

/* A stand-in for COM.sootNsmoke.jvm.Bytecodes, written from APIGen's
** calls: the code bytes of a Sequence, its constants entered in the
** pool of the class that will hold the method. */
public class Bytecodes {
byte[]
	code;

	public Bytecodes(Sequence seq, JavaClass c)
	{
	code = seq.assemble(c);
	}
	public byte[] toByteArray()
	{
	return code;
	}
}
