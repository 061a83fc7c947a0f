/*
 * Drives the server application end to end. setUp writes an ini under a temporary product
 * directory, and each test runs Main with a command line. The server's Main and Server classes
 * print prefixed lines to System.out, which captured collects and line picks apart. The tests
 * check how ini and command-line parameters merge, the order of the class path, which updates
 * apply, and that shutdown passes its reason through.
 */
package com.wm.app.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.wm.app.ApplicationFactory;
import com.wm.app.IniProperties;
import com.wm.update.UpdateLoaderTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {

  /**
   * The prefix that the server's Main and Server print before every line; line matches on it and
   * strips it.
   */
  private static final String STAND_IN = "Integration Server stand-in: ";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private File productDir;
  private String ini;

  @Before
  public void setUp() throws Exception {
    productDir = tmp.newFolder("opt", "IntegrationServer", "instances", "default");
    new File(productDir, "bin").mkdir();
    Properties props = new Properties();
    props.setProperty("application.name", "webMethods Integration Server");
    props.setProperty("application.version", "9.0");
    props.setProperty("application.productDirectory", productDir.getPath());
    props.setProperty("application.mainMethodParams", "-debug 4 -log none");
    props.setProperty("application.classpath", path("ini.jar"));
    // The ini voids fix2.jar, so of the two updates written later only fix1 is expected to apply.
    props.setProperty("application.updateVoidList", "fix2.jar");
    ini = new File(productDir, "bin/ini.cnf").getPath();
    try (OutputStream out = new FileOutputStream(ini)) {
      props.store(out, null);
    }
  }

  private String path(String name) {
    return new File(tmp.getRoot(), name).getPath();
  }

  private File file(String path) throws Exception {
    File f = new File(productDir, path);
    f.getParentFile().mkdirs();
    f.createNewFile();
    return f;
  }

  /**
   * System.out is restored in finally, so a throwing call cannot leave later tests printing into a
   * dead buffer.
   */
  private static String captured(Callable<?> call) throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buffer, true));
    try {
      call.call();
    } finally {
      System.setOut(out);
    }
    return buffer.toString();
  }

  private static String line(String output, String prefix) {
    // \R matches any line break, so the output splits the same way with \n or \r\n.
    for (String line : output.split("\\R"))
      if (line.startsWith(STAND_IN + prefix)) return line.substring((STAND_IN + prefix).length());
    // The failure names the missing prefix and shows all captured output.
    throw new AssertionError("no line " + prefix + " in\n" + output);
  }

  @Test
  public void startsTheServerWithTheIniAndTheCommandLine() throws Exception {
    File updates = new File(productDir, "updates");
    updates.mkdir();
    File fix1 = UpdateLoaderTest.writeUpdate(updates, "fix1.jar", "updateName=Fix 1",
        "updateProductName=webMethods Integration Server", "updateProductVersion=9.0");
    UpdateLoaderTest.writeUpdate(updates, "fix2.jar", "updateName=Fix 2",
        "updateProductName=webMethods Integration Server", "updateProductVersion=9.0");
    File libJar = file("lib/jars/lib.jar");
    File staticJar = file("packages/WmPkg/code/jars/static/static.jar");
    File pkgClasses = file("packages/WmPkg/code/classes/A.class").getParentFile();
    file("packages/WmPkg/code/libs/x");
    file("packages/NoLibs/code/classes/B.class");
    File prepend = tmp.newFolder("prepend");

    String output = captured(() -> {
      // -pcp, -acp and -ecp are taken into the class path. -port 5555 is not a launcher switch, so
      // it is expected after the ini's "-debug 4 -log none".
      Main.main(new String[] {ini, "-pcp", prepend.getPath(), "-port", "5555", "-acp", path("append.jar"),
          "-ecp", path("env.jar")});
      return null;
    });

    assertEquals("-debug 4 -log none -port 5555", line(output, "arguments: "));
    String[] classpath = line(output, "wm.server.class.path=").split(File.pathSeparator);
    // The expected order is: applied updates, the prepended folder, lib/classes, the ini class
    // path, lib jars, static package jars, package classes folders, then the appended and env
    // entries. Folders carry a trailing separator, and NoLibs and libs/x add nothing.
    assertArrayEquals(output, new String[] {fix1.getAbsolutePath(), prepend.getPath() + File.separator,
        new File(productDir, "lib/classes").getPath() + File.separator, path("ini.jar"), libJar.getAbsolutePath(),
        staticJar.getAbsolutePath(), pkgClasses.getAbsolutePath() + File.separator, path("append.jar"),
        path("env.jar")}, classpath);
    // The property holds update names, not file paths, and fix2 is absent because the ini voids
    // it.
    assertEquals("Fix 1", System.getProperty("wm.server.updates"));
    // the server class loader is the thread's context class loader
    assertTrue(Thread.currentThread().getContextClassLoader().getResource("update.cnf") != null);
  }

  @Test
  public void shutdownReachesTheServerWithItsReason() throws Exception {
    // Main runs first so that a server exists to be shut down; its output is discarded.
    captured(() -> {
      Main.main(new String[] {ini});
      return null;
    });

    String output = captured(() -> {
      Main.shutdown("maintenance");
      return null;
    });

    assertEquals("maintenance", line(output, "shutdown: "));
  }

  @Test
  public void aSwitchWithoutItsValueIsNotConsumed() throws Exception {
    // Type 0 is ApplicationFactory.SERVER. The test expects -x and the trailing -ecp to be passed
    // on, and the class path to end with append.jar, so no switch took another switch as its
    // value.
    IniProperties props = ApplicationFactory.create(0, new String[] {ini, "-pcp", "-acp", path("append.jar"),
        "-ecp", "-x", "-ecp"}).getIniProperties();

    assertEquals(Arrays.asList("-debug", "4", "-log", "none", "-x", "-ecp"),
        Arrays.asList(props.getMainMethodParams()));
    assertTrue(props.getClasspath(), props.getClasspath().startsWith(new File(productDir, "lib/classes").getPath()));
    assertTrue(props.getClasspath(), props.getClasspath().endsWith(path("append.jar") + File.pathSeparator));
  }
}
