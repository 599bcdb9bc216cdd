package com.kb.kbddutil;

import com.kb.xsb.Structure;

/**
 * Miscellaneous helpers.
 */

public class Misc
{
   
   /**
    * Turn a name into a Java string.  Just changes characters that are not
    * Java identifier parts into underscores.
    */
   public static String javaName(Object orig_name)
   { if (orig_name instanceof Structure)
     { Structure s = (Structure)orig_name;
       // A "/" structure is named by its first argument alone.
       if (s.functor().equals("/"))
       { return javaName(s.arg(0));
       }
       // A functor f with arguments a and b gives "f_of_a_b".
       StringBuffer sb = new StringBuffer(javaName((s.functor())));
       sb.append("_of");
       for (int i=0;i<s.arity();i++)
           sb.append("_"+javaName(s.arg(i)));
       return sb.toString();
     }

     
     String s = orig_name.toString();
     StringBuffer sb = new StringBuffer();

     for(int i=0;i<s.length();i++)
     {
       // Each character that is not an identifier part becomes one '_', so "a-b c" gives "a_b_c"
       // and the length is kept.
       if(Character.isJavaIdentifierPart(s.charAt(i)))
        sb.append(s.charAt(i));
       else
        sb.append('_');
     }
     
     return sb.toString();
   }

   /**
    * Write a 4-byte integer (32 bits) into a byte buffer -- MSB first (big-endian)
    */
   public static final void writeInt(byte[] buf, int n, int offset)
   { buf[offset + 3] = (byte) (n & 0xFF);
     // Each byte keeps only the low 8 bits, so 0x01020304 is stored as 01 02 03 04 and negative
     // values round-trip.
     n >>= 8;
     buf[offset + 2] = (byte) (n & 0xFF);
     n >>= 8;
     buf[offset + 1] = (byte) (n & 0xFF);
     n >>= 8;
     buf[offset + 0] = (byte) (n & 0xFF);
   }

   /**
    * Read a 4-byte integer (32 bits) from a byte buffer 
    * MSB first (big-endian).
    */
   public static final int readInt(byte[] buf, int offset)
   { int n = buf[offset];
     // The first byte is not masked, so its sign carries into the result: FF FF FF FE reads as -2.
     n <<= 8;
     n += buf[offset + 1] & 0xFF;
     n <<= 8;
     n += buf[offset + 2] & 0xFF;
     n <<= 8;
     n += buf[offset + 3] & 0xFF;
     
     return n;
   }
}
