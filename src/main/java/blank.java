/*
 * Constructs one Xsb instance and discards it; any effect lies in that constructor.
 */
import com.kb.xsb.Xsb;

class blank {
    public static void main (String [] args)
    {
        new Xsb();
    }
}
