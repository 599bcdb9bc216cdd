package com.kb.kbddutil;

import com.kb.xsb.List;
import com.kb.xsb.Structure;
import com.kb.xsb.Variable;

import java.io.EOFException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

/** Parses Prolog clauses, one command at a time, from a Reader.
 */
public class PrologReader {
PrologLexer lexer;
    
   public static void main(String[] args) {
      for (int i=0; i<args.length; i++) 
      try {
         Reader reader = new FileReader( args[i]);
         PrologReader parser = new PrologReader(reader);
         for(;;) {
            System.out.print("> ");
            System.out.flush();
            Object o = parser.command();
            // A "halt" command or end of input ends one file; an error stops only that file, and
            // the next file is still read.
            if ("halt".equals(o)) break;
            if (o==null) break;
            System.out.println(o);
         }
      } catch (Throwable t) {
         t.printStackTrace();
      }
   }
   
   public PrologReader(Reader source) {
      lexer = new PrologLexer(source);
   }
   
   /**
    * Returns null when input ends before a command starts.
    */
   public Object command() throws IOException {
      try {
         Object statement = statement();
         // statement pushes the period back, and it is consumed here.
         if (lexer.nextWord().equals(".")) return statement;
         else {
            throw new PrologSyntaxError(lexer, " command "+statement+" must end with a period");
         }
      } catch (PrologSyntaxError e) {
         // skip the rest of the bad command so that reading can go on
         try {
            while (!".".equals(lexer.val)) lexer.nextWord();
         } catch (EOFException end) { }
         // Skipping up to the period before rethrowing lets the next command() call start on a
         // fresh command.
         throw e;
      } catch (EOFException e) { return null; }
   }

   public Object statement() throws IOException {
      Object head = term();
      Object conjunct = lexer.nextWord();
      if (!(conjunct instanceof String)) {
         throw new PrologSyntaxError(lexer, "Invalid predicate: "+conjunct);
      } else if (conjunct.equals(".")) {
         lexer.pushBack();
         return head;
      } else { 
         // Any word between terms other than "." acts as a right-nested connective, so "a , b , c"
         // gives ","(a, ","(b, c)).
         return new Structure((String)conjunct, head, statement());
      }
   }

   /** return 1 term, parsed as a Term or Structure */
   public Object term() throws IOException {
      // 1.  read the name
      Object head = lexer.nextWord(); // functor
      if (head.equals("[")) {
         Object next = lexer.nextWord();
         // "[]" reads as null, the same value that ends a list with no tail.
         if (next.equals("]")) return null; 
         else {
            lexer.pushBack();
            List list = list();
            next = lexer.nextWord();
            if (next.equals("]")) return list; 
            throw new PrologSyntaxError(lexer, "List must end with ], found "+next);
         }
      }
      // 2.  if the name is followed by /, read the term after it
      Object tok;
      try {
         tok = lexer.nextWord();
      } catch (EOFException e) {
         // End of input right after a term ends that term instead of failing.
         return head;
      }
      if (tok.equals("/")) {
         // "/" groups to the right, so a/b/c gives "/"(a, "/"(b, c)).
         return new Structure("/", head, term());
      } else if (!tok.equals("(")) {
         lexer.pushBack();
         if (head instanceof String) {
            // names starting with an upper-case letter or _ are variables
            char first = ((String)head).charAt(0);
            // This runs before quotes are unwrapped, so a quoted 'Foo' stays a plain name, not a
            // Variable.
            if (Character.isUpperCase(first) || first == '_') {
               return new Variable((String)head);
            }
         }
         if (head instanceof PrologLexer.Quote)
            head = ((PrologLexer.Quote)head).val;
         return head;
      } else {
         // read the "( arg list )"
         if (head instanceof PrologLexer.Quote)
            head = ((PrologLexer.Quote)head).val;
         if (head instanceof String) {
            return readArguments((String)head);
         } else {
            throw new PrologSyntaxError(lexer, "Invalid predicate/function");
         }
      }
   }
   
   Object readArguments(Object head) throws IOException { 
      for(;;) {
         // this builds a Structure from head and its argument list
         Vector v = new Vector();
         Object term, word;
         term = term();
         v.addElement(term);
         for (;;) {
            word = lexer.nextWord();
            if (word.equals(",")) {
               term = term();
               v.addElement(term);
            } else break;
         }
         if (word.equals(")")) {
            Object[] arg = new Object[v.size()]; v.copyInto(arg);
            head = new Structure(head,arg);
            try {
               word = lexer.nextWord();
               // if head is followed by a (, then it's a new head.
               if (word.equals("(")) {
                  // f(a)(b) nests, making the structure f(a) the head of a new structure with
                  // argument b.
                  continue;
               } else {
                  lexer.pushBack();
                  return head;
               }
            } catch (EOFException e) {
               // end of input right after the arguments
               return head;
            }
         } else {
            throw new PrologSyntaxError(lexer, "Unknown token: "+word);
         }
      }
   }
   
   /** this assumes one word has been read and pushed back.
    * <b>[akjhasf , asdfdasfd ]</b> is a list; a term after "|" becomes the tail.
    * the list ends with a null cdr unless a tail is given
    */
   public List list() throws IOException {
      Object head = term();
      List list = new List(head, null);
      List current = list;
      Object word;
      for (;;) {
         word = lexer.nextWord();
         if (word.equals(",")) {
            head = term();
            // Each element is appended at the end, so the list keeps source order.
            current.cdr = new List(head, null);
            current = (List)current.cdr;
         } else if (word.equals("|")) {
            // After "|" the term becomes the tail instead of another element, as in [a|T].
            current.cdr = term();
         } else {
            lexer.pushBack();
            break;
         }
      }
      return list;
   }
}
