/*
 * Runs IniCreator.main with a product directory, a jar folder followed by a single zip, a version
 * and an ini name, then reads pd/bin/test.cnf back as Properties. The bin folder must exist before
 * the call.
 */
package com.wm.app.server;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IniCreatorTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void writesTheArchivesFoundAtTheJarLocationsAndTheGivenProperties() throws Exception {
    File productDir = tmp.newFolder("pd");
    new File(productDir, "bin").mkdir();
    File jars = tmp.newFolder("jars");
    File jar = new File(jars, "a.jar");
    jar.createNewFile();
    // The text file sits beside a.jar but is expected to stay off the class path.
    new File(jars, "readme.txt").createNewFile();
    File zip = tmp.newFile("b.zip");

    IniCreator.main(new String[] {"-pd", productDir.getPath(), "-jl", jars.getPath(), zip.getPath(),
        "-application.version", "10.5", "-ini", "test.cnf"});

    Properties props = new Properties();
    try (InputStream in = new FileInputStream(new File(productDir, "bin/test.cnf"))) {
      props.load(in);
    }
    // Entries are expected in the order given, each followed by the path separator, the last one
    // included.
    assertEquals(jar.getAbsolutePath() + File.pathSeparator + zip.getAbsolutePath() + File.pathSeparator,
        props.getProperty("application.classpath"));
    assertEquals("10.5", props.getProperty("application.version"));
    // No name is passed on the command line, so the test expects a default name.
    assertEquals("webMethods Integration Server", props.getProperty("application.name"));
  }
}
