package COM.sootNsmoke.jvm;

/* A stand-in for COM.sootNsmoke.jvm.RuntimeConstants, written from
** APIGen's calls: the access flags of the class file format. */
public interface RuntimeConstants {
int
	ACC_PUBLIC = 0x0001,
	ACC_STATIC = 0x0008,
	ACC_FINAL = 0x0010,
	ACC_INTERFACE = 0x0200,
	ACC_ABSTRACT = 0x0400;
}
