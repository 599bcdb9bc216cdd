/*
 * An interactive Prolog-style shell that reads terms from standard input after a "| ?- " prompt
 * and dispatches each to the connection's low-level interface until end of input or halt, then
 * closes the connection. The atoms begin, commit and rollback run manual transactions by switching
 * default auto-commit. Insert and delete structures update facts, and every other term is run as a
 * query.
 */
package com.kb.apps;

import com.kb.client.Connection;
import com.kb.client_server.Answers;
import com.kb.client_server.ICViolation;
import com.kb.kbddutil.PrologReader;
import com.kb.kbddutil.PrologSyntaxError;
import com.kb.xsb.Structure;
import com.kb.xsb.Variable;

import java.io.InputStreamReader;

public class CmdLine {
  static Connection c;

  public static void main (String[] args) {
    try {
      String host = null;
      if (args.length > 0)
        host = args[0];
      // The optional first argument goes to Connection(String) as a database name; null selects
      // the default database.
      c = new Connection(host);

      PrologReader r = new PrologReader(new InputStreamReader(System.in));

      while (true) {
        System.out.print("| ?- ");
        System.out.flush();
        Object cmd;
        try {
          cmd = r.command();
        } catch (PrologSyntaxError e) {
          System.out.println(e.getMessage());
          // A syntax error discards only that term, and the shell keeps reading.
          continue;
        }
        
        if (cmd == null)
          break;
        if (!(cmd instanceof String)) {
          if (cmd instanceof Structure) {
            Structure s = (Structure) cmd;
            if (s.functor().equals("insert")) {
              // Each argument is a separate fact, so insert(p(1), q(2)) makes two insert calls.
              for (int i = 0; i < s.arity(); i++)
                insert(s.arg(i));
              continue;
            } else if (s.functor().equals("delete")) {
              for (int i = 0; i < s.arity(); i++)
                delete(s.arg(i));
              continue;
            }
          }
          // Non-atom terms other than insert or delete, including other structures, are queried.
          query(cmd);
          continue;
        }

        if (cmd.equals("halt")) {
          break;
        }
        
        if (cmd.equals("begin")) {
          System.out.println("[Beginning transaction]");
          c.getLowLevelInterface().setDefaultAutoCommit(false);
          continue;
        }

        if (cmd.equals("commit")) {
          c.getLowLevelInterface().setDefaultAutoCommit(true);
          ICViolation[] violations = c.getLowLevelInterface().commit();
          for (int i = 0; i < violations.length; i++)
            System.out.println(violations[i]);
          System.out.println("[Committed]");
          continue;
        }

        if (cmd.equals("rollback")) {
          c.getLowLevelInterface().setDefaultAutoCommit(true);
          c.getLowLevelInterface().rollback();
          System.out.println("[Rolled back]");
          continue;
        }

        // Any other atom, such as foo, is queried as well.
        query(cmd);
      }

      System.out.println("Calling close...");

      c.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void insert (Object cmd) throws Exception {
    c.getLowLevelInterface().insert(cmd);
  }

  public static void delete (Object cmd) throws Exception {
    c.getLowLevelInterface().delete(cmd);
  }

  public static void query (Object cmd) throws Exception {
    Variable[] vars = Connection.findVars(cmd);
    Answers ans = c.getLowLevelInterface().query(cmd, vars, -1);
    // Zero answers print No. and zero-width answers print Yes.; otherwise only bindings appear, so
    // p(X, Y) with two answers prints four "X = value" style lines.
    if (ans.numAnswers() == 0)
      System.out.println("No.");
    else if (ans.width() == 0)
      System.out.println("Yes.");
    for (int i = 0; i < ans.numAnswers(); i++) {
      for (int j = 0; j < vars.length; j++) {
        System.out.println(vars[j] + " = " + ans.answer(i, j));
      }
    }
  }

}
