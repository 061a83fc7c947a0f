/*
 * Holds shared string constants: archive and class-file suffixes, URL scheme prefixes, separators
 * read from system properties, property key parts and Bouncy Castle artifact name prefixes.
 */
package com.wm.util;

/**
 * encapsulate commonly used String constant values
 */

public interface MiscConstants {

	public static final String M_MAIN = "main";

	/**
	 * file suffixes for archives and class files
	 */
	public static final String JAR_SUFFIX = "jar";
	public static final String ZIP_SUFFIX = "zip";
	public static final String CLASS_SUFFIX = "class";

	/**
	 * Read once from a system property when the interface is initialized, so it is null if that
	 * property is unset.
	 */
	public static final String CLASSPATH_SEPARATOR = System.getProperty("classpath.separator");

	/**
	 * constants for various commonly used URL schemes
	 */
	public static final String URL_SCHEME_GOPHER = "gopher:";

	/**
	 * getURLFromPathElementString passes elements starting with this or the http prefix straight
	 * to URL, and prefixes "file:" to all others.
	 */
	public static final String URL_SCHEME_FILE = "file:";
	public static final String URL_SCHEME_HTTP = "http:";

	public static final String MAIN_PARAMS_DELIM = " ";

	public static final String NONE = "none";

	/**
	 * Set at interface initialization from the standard path.separator property, e.g. ':' on UNIX
	 * and ';' on Windows.
	 */
	public static final String PATH_SEPARATOR = System.getProperty("path.separator");

	public static final String KEY_PREFIX = "wm.";

	public static final String CLASS_PATH_KEY_SUFFIX = ".class.path";

	public static final String UPDATES_SUFFIX = ".updates";
		/*
		 * Bouncy Castle artifact name prefixes.
		 */
	public static final String BCMAIL_JDK ="bcmail-jdk";
	public static final String BCPKIX_JDK ="bcpkix-jdk";
	public static final String BCPG_JDK_ON ="bcpg-jdk15on";

	public static final String BC_FIPS = "bc-fips";
	public static final String BCMAIL_FIPS = "bcmail-fips";
	public static final String BCPKIX_FIPS = "bcpkix-fips";
	public static final String BCPG_FIPS = "bcpg-fips";
}
