/*
 * Writes update jars into a temporary folder, each holding only an update config entry, and checks
 * UpdateLoader and UpdateUtils. The tests cover matching by product and version, voiding by an
 * update or by the application, precedence order, the updates class path string, and that loading
 * leaves no jar open. writeUpdate is public and static so that MainTest builds its updates the
 * same way.
 */
package com.wm.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UpdateLoaderTest {

  static final String PRODUCT = "webMethods Integration Server";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** Writes an update jar with the given update.cnf lines at its top. */
  public static File writeUpdate(File dir, String fileName, String... cnfLines) throws IOException {
    File jar = new File(dir, fileName);
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jar))) {
      // The config entry sits at the jar root under the name that UpdateConstants defines.
      out.putNextEntry(new ZipEntry(UpdateConstants.UPDATE_CONFIG_FILE_NAME));
      // The lines are joined with \n and encoded as ISO-8859-1, with no trailing newline.
      out.write(String.join("\n", cnfLines).getBytes("ISO-8859-1"));
    }
    return jar;
  }

  private String[] applied(File dir, String version, String... appVoidList) {
    UpdateLoader loader = new UpdateLoader(dir.getPath(), PRODUCT, version, appVoidList);
    loader.load();
    return loader.getAppliedUpdateFiles();
  }

  private File update(String fileName, String version, String... more) throws IOException {
    // The three fixed keys fill slots 0 to 2, and any extra lines are copied in from slot 3.
    String[] lines = new String[more.length + 3];
    lines[0] = "updateName=" + fileName;
    lines[1] = "updateProductName=" + PRODUCT;
    lines[2] = "updateProductVersion=" + version;
    System.arraycopy(more, 0, lines, 3, more.length);
    return writeUpdate(tmp.getRoot(), fileName, lines);
  }

  @Test
  public void appliesTheUpdatesOfTheProductInPrecedenceOrder() throws Exception {
    File fix1 = update("fix1.jar", "9.0");
    // fix2 lists fix1 as the update it precedes, so fix2 is expected first. notes.txt is not a jar
    // and is expected to be skipped.
    File fix2 = update("fix2.jar", "9.0", "updatePrecedeList=fix1.jar");
    new File(tmp.getRoot(), "notes.txt").createNewFile();

    UpdateLoader loader = new UpdateLoader(tmp.getRoot().getPath(), PRODUCT, "9.0", new String[0]);
    loader.load();

    assertArrayEquals(new String[] {fix2.getAbsolutePath(), fix1.getAbsolutePath()}, loader.getAppliedUpdateFiles());
    assertArrayEquals(new String[] {"fix2.jar", "fix1.jar"}, loader.getAppliedUpdateNames());
  }

  @Test
  public void anUpdateMovedAheadOfItsTargetStaysBehindTheUpdatesThatPrecedeIt() {
    Update a = new Update("a", "a.jar", PRODUCT, "9.0", new String[0], new String[0], "3");
    Update b = new Update("b", "b.jar", PRODUCT, "9.0", new String[] {"c.jar"}, new String[0], "3");
    Update c = new Update("c", "c.jar", PRODUCT, "9.0", new String[] {"a.jar"}, new String[0], "3");

    // b precedes c and c precedes a, so the input a, b, c is expected to come out as b, c, a.
    assertArrayEquals(new String[] {"b.jar", "c.jar", "a.jar"},
        UpdateUtils.getFileNames(UpdateUtils.sortByPrecedence(new Update[] {a, b, c})));
  }

  @Test
  public void theUpdatesClasspathJoinsTheFilesWithThePathSeparator() {
    Update a = new Update("a", "a.jar", PRODUCT, "9.0", new String[0], new String[0], "3");
    Update b = new Update("b", "b.jar", PRODUCT, "9.0", new String[0], new String[0], "3");

    assertEquals("a.jar" + File.pathSeparator + "b.jar", UpdateUtils.getUpdatesClasspath(new Update[] {a, b}));
  }

  @Test
  public void loadingLeavesNoUpdateJarOpen() throws Exception {
    // On Linux, /proc/self/fd lists this process's open descriptors as symbolic links. Assume
    // skips the test where that folder is absent.
    Path fd = Paths.get("/proc/self/fd");
    Assume.assumeTrue(Files.isDirectory(fd));
    // toRealPath resolves links in the temporary path, so the path compares equal to the
    // descriptor link targets.
    Path fix = update("fix.jar", "9.0").toPath().toRealPath();

    applied(tmp.getRoot(), "9.0");

    try (DirectoryStream<Path> open = Files.newDirectoryStream(fd)) {
      for (Path link : open) {
        try {
          assertNotEquals(fix, Files.readSymbolicLink(link));
        } catch (IOException closedMeanwhile) {
        }
      }
    }
  }

  @Test
  public void onlyUpdatesForTheProductAndAMatchingVersionAreApplied() throws Exception {
    writeUpdate(tmp.getRoot(), "other.jar", "updateName=other", "updateProductName=Other Product",
        "updateProductVersion=9.0");
    // With application version 9.0, the test expects granularity 1 to compare the major number
    // only (9.5 applies, 10.0 does not). Granularity 2 compares major and minor (9.0.7 applies,
    // 9.5 does not). Granularity 3, the default, compares the full version (9.0.0 applies, 9.0.1
    // does not). Granularity 4 applies nothing.
    File major = update("major.jar", "9.5", "updateVersionGranularity=1");
    update("otherMajor.jar", "10.0", "updateVersionGranularity=1");
    File minor = update("minor.jar", "9.0.7", "updateVersionGranularity=2");
    update("otherMinor.jar", "9.5", "updateVersionGranularity=2");
    File fix = update("fix.jar", "9.0.0");
    update("otherFix.jar", "9.0.1", "updateVersionGranularity=3");
    update("unknownGranularity.jar", "9.0", "updateVersionGranularity=4");

    String[] applied = applied(tmp.getRoot(), "9.0");

    // Sorting drops order from the check; absolute paths then sort as fix, major, minor.
    Arrays.sort(applied);
    assertArrayEquals(new String[] {fix.getAbsolutePath(), major.getAbsolutePath(), minor.getAbsolutePath()}, applied);
  }

  @Test
  public void aMalformedVersionAppliesNoUpdate() throws Exception {
    // One malformed version is expected to empty the whole result, not only to drop that update.
    update("fix1.jar", "9.0");
    update("fix2.jar", "9.x");

    assertEquals(0, applied(tmp.getRoot(), "9.0").length);
  }

  @Test
  public void updatesVoidedByAnUpdateOrByTheApplicationAreNotApplied() throws Exception {
    // fix1's own void list removes fix2, and the application's list removes fix3.
    File fix1 = update("fix1.jar", "9.0", "updateVoidList=fix2.jar");
    update("fix2.jar", "9.0");
    update("fix3.jar", "9.0");

    assertArrayEquals(new String[] {fix1.getAbsolutePath()}, applied(tmp.getRoot(), "9.0", "fix3.jar"));
  }
}
