/*
 * Helpers used in the TPCB benchmark: 4-byte integers, high byte first,
 * read from and written into a byte array.
 */
class S2 {
    public static long get_int_in_array (byte[] a, int off)
    {
        return (a[off] << 24) | ((a[off + 1] & 0xff) << 16)
            | ((a[off + 2] & 0xff) << 8) | (a[off + 3] & 0xff);
    }

    public static void set_int_in_array (byte[] a, int off, long v)
    {
        a[off] = (byte) (v >> 24);
        a[off + 1] = (byte) (v >> 16);
        a[off + 2] = (byte) (v >> 8);
        a[off + 3] = (byte) v;
    }
}
