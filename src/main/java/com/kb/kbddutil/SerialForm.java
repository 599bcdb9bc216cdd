/*
 * Converts terms, Metadata and Date values to and from a compact tagged binary form on
 * DataInput/DataOutput streams. Each value starts with a one-byte tag that selects its layout.
 * Compound values (structures, lists, metadata) recurse through read and write for their parts, so
 * the two methods must keep matching tags and field orders.
 */
package com.kb.kbddutil;

import com.kb.client_server.Metadata;
import com.kb.xsb.List;
import com.kb.xsb.Structure;
import com.kb.xsb.Variable;
import com.kb.xsb.XsbConstants;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Date;

public class SerialForm implements XsbConstants{

    public static final int KB_TYPE_METADATA=100;
    public static final int KB_TYPE_DATE=101;

    /**
     * Reads one tagged object (term, metadata or date) from the stream.
     */
    public static Object read(DataInput in) throws IOException{
        // The tag is read as a signed byte, so every tag that write emits must lie in -128..127;
        // 100 and 101 do.
        int type=in.readByte();
        int size;
        Object result;
        switch(type){
            case 0: // variable
                String name=in.readUTF();
                result=new Variable(name);
                break;
            case 1: // structure with a string functor
                String functor=in.readUTF();
                // The arity is stored as one byte, matching out.writeByte(s.arity()) in write, and
                // the arguments follow in order, each as its own tagged value.
                size=in.readByte();
                Object[] args=new Object[size];
                for(int i=0; i<size;i++){
                    args[i]=read(in);
                }
                result=new Structure(functor, args);
                break;
            case 2: // integer
                result=new Integer(in.readInt());
                break;
            case 3: // list: element count, elements, then the tail
                // A count of 0 yields null and reads no tail, matching write, which omits the tail
                // for count 0. Otherwise the first cell is built and count-1 more are chained
                // through cdr; the last cdr then gets the tail term. For example, count 2 reads
                // car1, car2, then the tail, and a tag-8 tail gives null.
                int elements=in.readInt();
                if(elements==0){
                    result=null;
                }else{
                    result=new List(read(in),null);
                    List aux=(List)result;
                    List aux2=aux;
                    for(int i=1;i<elements;i++){
                        aux.cdr=new List(read(in),null);
                        aux2=aux;
                        aux=(List) aux.cdr;
                    }
                    aux.cdr=read(in);
                }
                break;
            case 5: // string
                result=in.readUTF();
                break;
            case 6: // float
                result=new Float(in.readFloat());
                break;
            case 8: // null
                result=null;
                break;
            case 9: // structure with a compound functor
                // Here the functor is itself a full tagged term, read recursively before the
                // one-byte arity.
                Object compFunctor=read(in);
                size=in.readByte();
                args=new Object[size];
                for(int i=0; i<size;i++){
                    args[i]=read(in);
                }
                result=new Structure(compFunctor, args);
                break;
            case KB_TYPE_METADATA:
                // The four fields are read in the same order that write emits them, so changing
                // either side alone breaks the format.
                Metadata md=new Metadata();
                md.startTime=read(in);
                md.endTime=read(in);
                md.aid=read(in);
                md.query=read(in);
                result=md;
            break;
            case KB_TYPE_DATE:
                // The long is milliseconds since the epoch, as produced by Date.getTime in write.
                result=new Date(in.readLong());
            break;
            default:
                // Unknown tags fail here instead of producing a value; this includes 4 and 7,
                // which neither method uses.
                throw new IOException("Invalid tag: "+type);
        }
        return result;
    }

    /**
     * Writes the serial form of a term, Metadata or Date to the stream.
     *
     */
    public static void write(Object obj, DataOutput out) throws IOException{
        // null is checked first because none of the instanceof tests below match null. It becomes
        // tag 8, which read turns back into null.
        if(obj==null){
            out.writeByte(8);
        }else if(obj instanceof Integer){
            out.writeByte(2);
            out.writeInt(((Integer)obj).intValue());
        }else if(obj instanceof String){
            out.writeByte(5);
            out.writeUTF((String)obj);
        }else if(obj instanceof List){
            out.writeByte(3);
            List lst=(List)obj;
            // The element count comes from toArray and is written before the cells, because read
            // needs it to build the chain.
            int si=lst.toArray().length;
            out.writeInt(si);
            // Walks the cdr chain and writes each car. When the loop ends, obj holds the first
            // non-List cdr, which is the tail.
            while(obj instanceof List){
                lst=(List) obj;
                write(lst.car, out);
                obj=lst.cdr;
            }
            // The tail is written only for a nonzero count, since read returns null for count 0
            // without reading a tail.
            if(si>0) write(obj, out);
        }else if(obj instanceof Float){
            out.writeByte(6);
            out.writeFloat(((Float)obj).floatValue());
        }else if(obj instanceof Structure){
            Structure s=(Structure)obj;
            // A String functor is stored inline under tag 1; any other functor is written as its
            // own tagged term under tag 9.
            if(s.functor() instanceof String){
                out.writeByte(1);
                out.writeUTF((String)s.functor());
            }else{
                out.writeByte(9);
                write(s.functor(), out);
            }
            // writeByte keeps only the low eight bits of the arity, and read takes it back as a
            // signed byte.
            out.writeByte(s.arity());
            for(int i=0; i<s.arity(); i++){
                write(s.arg(i), out);
            }
        }else if(obj instanceof Variable){
            out.writeByte(0);
            Variable var= (Variable)obj;
            out.writeUTF(var.getName());
        }else if(obj instanceof Object[]){
            throw new IOException("Found Object[] during serialization");
        }else if(obj instanceof Date){
            out.writeByte(KB_TYPE_DATE);
            out.writeLong(((Date)obj).getTime());
        }else if(obj instanceof Metadata){
            Metadata md=(Metadata)obj;
            out.writeByte(KB_TYPE_METADATA);
            write(md.startTime, out);
            write(md.endTime, out);
            write(md.aid, out);
            write(md.query, out);
        }else{
            // Any other class fails, with the class name and value in the message.
            throw new IOException("Can't write "+obj.getClass().getName()+" "+obj);
        }
    }
}
