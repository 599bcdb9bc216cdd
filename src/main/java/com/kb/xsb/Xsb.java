package com.kb.xsb;

import com.kb.kbddutil.FileNamer;
import com.kb.kbddutil.KBProperties;
import com.kb.kbddutil.PrologReader;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * The Prolog engine: SWI-Prolog, run as a child process on the driver
 * that the com.kb.xsb.driver property names.  Requests go to it as lines
 * of text; its replies are terms, read with PrologReader.
 */
public class Xsb {
    Process engine;
    Writer out;
    PrologReader in;

    public Xsb() {
        this(new String[0]);
    }

    /** args are options for the engine. */
    public Xsb(String[] args) {
        String[] cmd = new String[args.length + 4];
        cmd[0] = "swipl";
        cmd[1] = "--traditional";
        cmd[2] = "-q";
        System.arraycopy(args, 0, cmd, 3, args.length);
        cmd[cmd.length - 1] = FileNamer.name(KBProperties.get("com.kb.xsb.driver"));
        try {
            ProcessBuilder pb = new ProcessBuilder(cmd);
            pb.redirectError(ProcessBuilder.Redirect.INHERIT);
            engine = pb.start();
            out = new BufferedWriter(new OutputStreamWriter(engine.getOutputStream(), "UTF-8"));
            in = new PrologReader(new InputStreamReader(engine.getInputStream(), "UTF-8"));
        } catch (IOException e) {
            throw new RuntimeException("Cannot start Prolog (" + cmd[0] + "): " + e.getMessage());
        }
    }

    /** Sends a request: a term, without its period. */
    public void send(String request) {
        try {
            out.write(request);
            out.write(".\n");
            out.flush();
        } catch (IOException e) {
            throw new RuntimeException("Prolog is gone: " + e.getMessage());
        }
    }

    /** Reads the next reply. */
    public Object reply() {
        Object reply;
        try {
            reply = in.command();
        } catch (IOException e) {
            throw new RuntimeException("Bad reply from Prolog: " + e.getMessage());
        }
        if (reply == null)
            throw new RuntimeException("Prolog has ended");
        return reply;
    }
}
