package COM.sootNsmoke.jvm;

/* A stand-in for COM.sootNsmoke.jvm.UndefinedLabelException, written
** from APIGen's calls, which catch it around Bytecodes. The sequences
** of this stand-in have no labels, so nothing throws it. */
public class UndefinedLabelException extends RuntimeException {
}
