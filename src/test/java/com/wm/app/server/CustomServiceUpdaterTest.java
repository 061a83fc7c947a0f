/*
 * Runs CustomServiceUpdater as a separate JVM against a temporary wrapper.conf and checks the
 * custom_wrapper.conf it writes into the same folder. The seed file holds a commented entry, two
 * Java arguments, one app parameter and a service name. The command line adds the server
 * directory, JVM arguments, a two-part library path and program arguments. The result is read back
 * as Properties, so each assertion names a single wrapper key.
 */
package com.wm.app.server;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CustomServiceUpdaterTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void writesTheCustomWrapperConf() throws Exception {
    File wrapperDir = tmp.newFolder("conf");
    // Two Java arguments are already present and the commented ninth must not count, so the test
    // expects the first passed JVM argument at index 3 and an empty value at 4.
    Files.write(new File(wrapperDir, "wrapper.conf").toPath(), Arrays.asList("#wrapper.java.additional.9=x",
        "wrapper.java.additional.1=-Da=1", "wrapper.java.additional.2=-Db=2", "wrapper.app.parameter.2=2",
        "wrapper.ntservice.name=IS_default"), StandardCharsets.UTF_8);
    File isDir = tmp.newFolder("IntegrationServer");
    // The updater runs from the same classes location as the test's own classes, found through the
    // code source of the class.
    String classes = new File(CustomServiceUpdater.class.getProtectionDomain().getCodeSource().getLocation().toURI())
        .getPath();
    String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";

    // inheritIO sends the child's output to the test log. The test expects "-port#5555" to become
    // two app parameters, 5 and 6.
    Process process = new ProcessBuilder(java, "-cp", classes, CustomServiceUpdater.class.getName(),
        "-wrapperdir", wrapperDir.getPath(), "-isdir", isDir.getPath(), "-JVMARGS", "-Xmx1g -Dc=3",
        "-binpath", "lib" + File.pathSeparator + "bin", "-progargs", "-port#5555").inheritIO().start();

    // A zero exit code is the only sign of success before the written file is read.
    assertEquals(0, process.waitFor());
    Properties conf = new Properties();
    try (InputStream in = new FileInputStream(new File(wrapperDir, "custom_wrapper.conf"))) {
      conf.load(in);
    }
    assertEquals(isDir.getPath(), conf.getProperty("wrapper.working.dir"));
    assertEquals("-Xmx1g", conf.getProperty("wrapper.java.additional.3"));
    assertEquals("", conf.getProperty("wrapper.java.additional.4"));
    assertEquals("lib", conf.getProperty("wrapper.java.library.path.1"));
    assertEquals("bin", conf.getProperty("wrapper.java.library.path.2"));
    assertEquals("-port", conf.getProperty("wrapper.app.parameter.5"));
    assertEquals("5555", conf.getProperty("wrapper.app.parameter.6"));
    assertEquals("-service", conf.getProperty("wrapper.app.parameter.7"));
    assertEquals("IS_default", conf.getProperty("wrapper.app.parameter.8"));
    // The test expects the value of parameter 2 to change from 2 to 6.
    assertEquals("6", conf.getProperty("wrapper.app.parameter.2"));
    // The jar is expected under common/lib of the temporary root, which is the shared parent of
    // conf and IntegrationServer.
    assertEquals(tmp.getRoot().getPath() + File.separator + "common" + File.separator + "lib" + File.separator
        + "wm-converters.jar", conf.getProperty("wrapper.java.classpath.1"));
  }
}
