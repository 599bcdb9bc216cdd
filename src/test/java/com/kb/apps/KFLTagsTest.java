package com.kb.apps;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;
import static org.junit.Assert.*;

public class KFLTagsTest {

  @Test
  public void tagsForTypesPredicatesFunctionsAndConstants() throws Exception {
    File kfl = File.createTempFile("pets", ".kfl");
    kfl.deleteOnExit();
    FileWriter w = new FileWriter(kfl);
    w.write(":Type dog\n:Inst type\n:Pred owns\n:Fun ageOf\n:Const fido\n(dog fido)\n");
    w.close();

    StringWriter out = new StringWriter();
    PrintWriter pw = new PrintWriter(out);
    int ntags = KFLTags.ntags;
    KFLTags.processFile(kfl.getPath(), pw);
    pw.flush();
    assertEquals(ntags + 4, KFLTags.ntags);

    String body = ":Type dog\u007fdog\u00011,0\n"
      + ":Pred owns\u007fowns\u00013,21\n"
      + ":Fun ageOf\u007fageOf\u00014,32\n"
      + ":Const fido\u007ffido\u00015,43\n";
    assertEquals("\f\n" + kfl.getPath() + "," + body.length()
                 + System.getProperty("line.separator") + body,
                 out.toString());
  }
}
