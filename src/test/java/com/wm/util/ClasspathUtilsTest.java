/*
 * Checks that getClasspathFromFiles on a folder of mixed files keeps only the jar and the class
 * file. The text files and the docs subfolder must add no entry.
 */
package com.wm.util;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClasspathUtilsTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void filesThatAreNoArchiveOrClassLeaveNoEmptyEntry() throws Exception {
    File lib = tmp.newFile("lib.jar");
    tmp.newFile("notes.txt");
    tmp.newFolder("docs");
    tmp.newFile("docs/readme.txt");
    tmp.newFolder("classes");
    File aClass = tmp.newFile("classes/A.class");

    // A limit of -1 keeps trailing empty strings, so a stray or trailing separator would show up
    // as an empty entry and fail the comparison.
    String[] classpath = ClasspathUtils.getClasspathFromFiles(tmp.getRoot()).split(File.pathSeparator, -1);

    // Sorting keeps the check independent of the order in which the files are found.
    Arrays.sort(classpath);
    assertArrayEquals(new String[] {aClass.getPath(), lib.getPath()}, classpath);
  }
}
