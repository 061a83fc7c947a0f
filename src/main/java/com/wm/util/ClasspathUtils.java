package com.wm.util;

import com.wm.proxy.ProxyException;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * some utilities for use with Java classpaths, URLs and related.
 */
public final class ClasspathUtils {

	private ClasspathUtils() {
		
		throw new IllegalStateException("Helper class; don't instantiate!");  
	}


	/**
	 * Parse the Java classpath into individual path elements
	 * @param aClasspath Java classpath - a set of directories, jar files
	 *        and zip files separated by path separators (e.g. ':' for
	 *        UNIX and ';' for Windows)
	 * @return the path elements comprising the replacement class path, based
	 *         on the supplied aClasspath, as an array of Strings; never
	 *         <b>null</b>
	 */ 
	public static String[] parseClasspath(String aClasspath) {
		ArrayList<String> pathElementList = new ArrayList<>();
		StringTokenizer sTknzr;
		// A ';' anywhere forces ';' as the delimiter on every platform, so Windows-style lists
		// also parse on UNIX. Otherwise the runtime path separator is used. aClasspath must not be
		// null.
		if(aClasspath.contains(";"))
			sTknzr = new StringTokenizer(aClasspath, ";");
		else
			sTknzr = new StringTokenizer(aClasspath,
				System.getProperty("path.separator"));
		// StringTokenizer drops empty tokens, so "a;;b" gives two elements and "" gives an empty
		// array.
		while(sTknzr.hasMoreTokens()) {
			pathElementList.add(sTknzr.nextToken());
		}
		String[] pathElements = new String[pathElementList.size()];
		return pathElementList.toArray(pathElements);
	}

	/**
	 * given a string representing a Java classpath convert it to a set of
	 * URLs, one for each path element.
	 * @param aClassPath Java class path comprised of path elements consisting
	 *        of directories and jar/zip files, separated by path separators
	 *        (e.g. ':' on UNIX and ';' on Windows)
	 * @return the path elements comprising the replacement class path, based
	 *         on the supplied aClasspath, as an array of URL; <b>null</b>
	 *         if aClassPath is <b>null</b>
	 * @throws ProxyException if a URL can't be created for a path element
	 */
	public static URL[] getURLsFromClasspath(String aClassPath)
	throws ProxyException {
		// Null maps to null here, unlike parseClasspath, which needs a non-null string.
		if(aClassPath == null) {
			return null;
		}
		final String[] classPathElements = parseClasspath(aClassPath);
		ArrayList<URL> urls = new ArrayList<>();
		for (String classPathElement : classPathElements) {	
			// The first element that can't be converted aborts the whole call, and no partial
			// array is returned.
			final URL aURL = getURLFromPathElementString(classPathElement);
			urls.add(aURL);
		}
		URL[] retVal = new URL[urls.size()];
		return urls.toArray(retVal);
	}

	/**
	 * Convert a classpath element into a URL.
	 * @param aClassPathElement classpath element to be converted - this can
	 *        contain URL schemes for 'file:' (e.g. 'file:C:/myZipfile.zip')
	 *        or 'http:'
	 * @throws ProxyException if the String in aClassPathElement doesn't
	 *         represent a valid URL
	 */
	public static URL getURLFromPathElementString(String aClassPathElement)
	throws ProxyException {
		try {
			// first we check for the URL type prefixes
			// file: or http:
			if(aClassPathElement.startsWith(MiscConstants.URL_SCHEME_FILE) ||
			   aClassPathElement.startsWith(MiscConstants.URL_SCHEME_HTTP)) {
				// since this is already a valid URL, we can just create it
				// an return it here
				return new URL(aClassPathElement);
			}
			// Both slash kinds become the platform separator before the scheme is added. For
			// example, on UNIX "lib\a.jar" becomes "file:lib/a.jar". Relative paths stay relative.
			String urlSpecification = aClassPathElement.replace('/',
				File.separatorChar);
			urlSpecification = urlSpecification.replace('\\',
				File.separatorChar);
			urlSpecification = "file:" + urlSpecification;
			return new URL(urlSpecification);
		}
		catch (MalformedURLException mue)
		{
			// The MalformedURLException is kept as the cause.
			final String errText = "Malformed URL";
			throw new ProxyException(mue, errText);
		}
	}

	/**
	 * Get a classpath listing all files sequentially.
	 *
	 * @param someFiles
	 *            the root files to trace
	 * @return A classpath String listing all files, in order
	 */
	public static String getClasspathFromFiles(File... someFiles) {
		return getClasspathFromFiles(null,someFiles);
	}
	/**
	 * Get a classpath listing all files sequentially.
	 *
	 * @param fileNameToExclude
	 *            files whose path contains this are left out; may be null
	 * @param someFiles
	 *            the root files to trace
	 * @return A classpath String listing all files, in order
	 */
	public static String getClasspathFromFiles(String fileNameToExclude, File... someFiles) {
		// Null or empty input gives null, while a directory with no matching files gives "".
		if (someFiles != null && someFiles.length != 0) {

			StringBuilder buffer = new StringBuilder();
			for (int i = 0; i < someFiles.length; i++) {
				// A directory whose listing fails is not descended into and goes through the
				// suffix check below. Entries follow listFiles order, which is not guaranteed to
				// be sorted.
				if (someFiles[i].isDirectory() && someFiles[i].listFiles() != null) {
					String subPath = ClasspathUtils.getClasspathFromFiles(fileNameToExclude,someFiles[i].listFiles());
					// Skipping empty sub-results keeps separators from doubling.
					if (subPath != null && subPath.length() > 0) {
						if (buffer.length() > 0) {
							buffer.append(System.getProperty("path.separator"));
						}
						buffer.append(subPath);
					}
				} else {
					// skip anything that isn't a jar, zip or class file, or is excluded
					if (!someFiles[i].getPath().endsWith("jar") && !someFiles[i].getPath().endsWith("zip")
							&& !someFiles[i].getPath().endsWith("class")
							|| fileNameToExclude != null && someFiles[i].getPath().contains(fileNameToExclude)) {
						continue;
					}
					if (buffer.length() > 0) {
						buffer.append(System.getProperty("path.separator"));
					}
					buffer.append(someFiles[i].getPath());
				}
			}
			return buffer.toString();
		}
		return null;
	}

	/**
	 * create a Java classpath String intended for use in a java command line
	 * call or as a value of the environment variable 'classpath', based on a 
	 * set of URLs
	 * @param urls the URLs comprising the jar/zip files and class file home
	 *        directories which are to be put onto the classpath String
	 * @return the classpath String to be constructed, based on the supplied
	 *         URLs, suitable for use as the environment variable classpath
	 */
	public static String createURLClasspathString(URL[] urls) {
		StringBuilder cpBuffer = new StringBuilder("");
		for (int i = 0; i < urls.length; i++) {
			// getPath drops the scheme and host and leaves percent-escapes as they are, so
			// "file:/a%20b.jar" gives "/a%20b.jar".
			String urlString = urls[i].getPath();
			urlString = urlString.replace('/', File.separatorChar);
			urlString = urlString.replace('\\', File.separatorChar);
			cpBuffer.append(urlString);
			// The separator goes only between elements, so an empty array yields "".
			if (i < (urls.length - 1)) {
				cpBuffer.append(File.pathSeparator);
			}
		}
		return cpBuffer.toString();
	}

	/**
	 * Given a string array of file names, append them all to a string as
	 * separated by the path separator defined at runtime.
	 * @param filenames the string array containing files which you wish to
	 *        append to a string
	 * @return the resulting string following appending of filenames,
	 *     separated by the OS-specific path separator
	 *     <br>
	 * @throws NullPointerException if filenames is null
	 */
	public static String createClasspathString(String[] filenames) {
		StringBuilder buf = new StringBuilder();
	   
		for (int i = 0; i < filenames.length; i++) {
			buf.append(filenames[i]);
			// The separator goes only between names, so an empty array yields "".
			if ((i + 1) < filenames.length) {
				buf.append(System.getProperty("path.separator"));
			}
		}
		return buf.toString();
	}
}
