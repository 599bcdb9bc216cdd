/**
 * Holds a fixed 100-byte record with the id at offset 0 and the balance at offset 4, accessed
 * through S2. The static block builds one instance when the class loads.
 */
class Defrec {
    static {
        Defrec d = new Defrec();
        d.set_balance(500000);
    }

    public byte[] data = new byte[100];

    public Defrec() {}

    public int length ()
    {
        return 100;
    }

    public long get_id ()
    {
        return S2.get_int_in_array(data, 0);
    }

    public void set_id (long id)
    {
        S2.set_int_in_array(data, 0, id);
    }

    public long get_balance ()
    {
        return S2.get_int_in_array(data, 4);
    }

    public void set_balance (long balance)
    {
        S2.set_int_in_array(data, 4, balance);
    }
}
