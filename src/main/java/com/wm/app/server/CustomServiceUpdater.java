/*
 * Builds custom_wrapper.conf for a service wrapper from command-line switches and the wrapper.conf
 * found in the same directory. The constructor parses the switches and loads wrapper.conf.
 * updateProperties then fills customWrapperConf with fixed settings and with numbered list entries
 * whose starting numbers come from the ones wrapper.conf already uses. saveCustomWrapperConf
 * writes the collected entries out, sorted by key. wrapperConf is only read after it is loaded,
 * and customWrapperConf is the only map written out, so the calls must run in the order main uses.
 */
package com.wm.app.server;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeMap;

public final class CustomServiceUpdater {
	// Service switches
	private static final String JVM_ARGS_SWITCH = "-jvmargs";
	private static final String PROG_ARGS_SWITCH = "-progargs";
	private static final String WRAPPER_CONF_DIR_SWITCH = "-wrapperdir";
	private static final String BIN_PATH_SWITCH = "-binpath";
	private static final String IS_DIR_SWITCH = "-isdir";

	/**
	 * Entries parsed from wrapper.conf; the shown code only looks up existing indices and values
	 * in it and never writes it back.
	 */
	private Properties wrapperConf;
	/**
	 * Entries collected for custom_wrapper.conf; a later put to the same key replaces the earlier
	 * value.
	 */
	private Properties customWrapperConf;
	private String wrapperConfDir;
	private String binPath;
	private String jvmArgs;
	private String progArgs;
	private String isDir;

	private CustomServiceUpdater(String[] argv) throws Exception {
		processArgs(argv);
		// processArgs must run first because the directory holding wrapper.conf comes from the
		// -wrapperdir value.
		final File dir = new File(wrapperConfDir);
		final File wrapperConfFile = new File(dir, "wrapper.conf");
		wrapperConf = getProperties(wrapperConfFile);
		customWrapperConf = new Properties();
	}

	private String[] getArgs(String arg, String separator) {
		// Consecutive separators yield no empty tokens, and an empty separator set returns the
		// whole non-empty string as one token, which processConvertersJarPath relies on.
		final StringTokenizer tokenizer = new StringTokenizer(arg, separator);
		final int count = tokenizer.countTokens();
		final List<String> argList = new ArrayList<String>(count);
		while (tokenizer.hasMoreTokens()) {
			argList.add(tokenizer.nextToken());
		}

		return argList.toArray(new String[0]);
	}

	private void processArgs(String[] argv) {
		// The loop stops one short of the end so every matched switch has a value after it; a
		// switch in last place is ignored, and a switch that is not given leaves its field null.
		for (int i = 0; i < argv.length - 1; i++) {
			final String arg = argv[i];
			if (WRAPPER_CONF_DIR_SWITCH.equals(arg)) {
				wrapperConfDir = argv[++i];
			} else if (IS_DIR_SWITCH.equals(arg)) {
				isDir = argv[++i];
			} else if (JVM_ARGS_SWITCH.equalsIgnoreCase(arg)) {
				jvmArgs = argv[++i];
			} else if (BIN_PATH_SWITCH.equals(arg)) {
				binPath = argv[++i];
			} else if (PROG_ARGS_SWITCH.equals(arg)) {
				progArgs = argv[++i];
			}
		}
	}

	/**
	 * Determines the sequence number the first time a property like
	 * wrapper.java.additional.NUMBER is seen. This number will be used when
	 * constructing the property. May end up overwriting existing
	 * wrapper.java.additional.* sequence numbers.
	 */
	private int getNextSequenceForProperty(String property) {
		// Counts up from 1 and returns the first index missing from wrapper.conf; with .1, .2 and
		// .3 present it returns 4, and a gap at .2 gives 2 even if .3 exists.
		int i = 1;
		boolean found = true;
		while (found) {
			final String key = property + '.' + i;
			if (wrapperConf.containsKey(key)) {
				found = true;
				i++;
			} else {
				found = false;
			}
		}

		return i;
	}

	/**
	 * Used in conjuction with getNextSequenceForPropert to clear out
	 * custom_wrapper.conf when modifying desired property like
	 * wrapper.java.additional.
	 */
	private void clearCustomWrapperProperties(String property,
			final int startSequenceNum) {
		// Removes consecutive custom entries from startSequenceNum upward and stops at the first
		// missing index.
		int i = startSequenceNum;
		boolean found = true;
		while (found) {
			final String key = property + '.' + i;
			if (customWrapperConf.containsKey(key)) {
				found = true;
				customWrapperConf.remove(key);
				i++;
			} else {
				found = false;
			}
		}
	}

	private void addCustomWrapperProperty(String key, String value) {
		customWrapperConf.put(key, value);
	}

	/**
	 * Used in conjunction with getNextSequenceForProperty to properly calculate
	 * and increment the sequence number while adding array-like properties to
	 * custom_wrapper.conf.
	 */
	private int processForCustomWrapper(String property, String line,
			String separator, int passedSequenceNum) {
		// Each token takes the next index, and the returned value is one past the last one used,
		// so the caller can keep appending.
		int sequenceNum = passedSequenceNum;
		final String[] args = getArgs(line, separator);
		for (String arg : args) {
			addCustomWrapperProperty(property + "." + sequenceNum, arg);
			sequenceNum++;
		}

		return sequenceNum;
	}

	private int processForCustomWrapper(String property, String line,
			String separator) {
		// The start index is the first gap in wrapper.conf, not in customWrapperConf.
		final int sequenceNum = getNextSequenceForProperty(property);
		return processForCustomWrapper(property, line, separator, sequenceNum);
	}

	/**
	 * binPath is split on the path separator into
	 * wrapper.java.library.path entries.
	 */
	private void processBinPath() {
		processForCustomWrapper("wrapper.java.library.path", binPath,
				File.pathSeparator);
	}

	private void processJVMArgs() {
		// JVM arguments are split on spaces, so an argument that itself contains a space cannot be
		// passed as one entry.
		processForCustomWrapper("wrapper.java.additional", jvmArgs, " ");
	}

	private String getServiceName() {
		return wrapperConf.getProperty("wrapper.ntservice.name");
	}

	private void processProgArgs() {
		final String property = "wrapper.app.parameter";
		final String appParamsCountProperty = property + ".2";
		// wrapper.app.parameter.2 holds the count of parameters from index 3 on, so count plus 3
		// is the first free index; a missing or non-numeric value makes parseInt throw.
		String value = wrapperConf.getProperty(appParamsCountProperty);
		int sequenceNum = Integer.parseInt(value) + 3;
		// Custom entries at and above that index are dropped before the new ones are written.
		clearCustomWrapperProperties("wrapper.app.parameter", sequenceNum);
		sequenceNum = processForCustomWrapper(property, progArgs, "#",
				sequenceNum);
		final String serviceName = getServiceName();
		addCustomWrapperProperty(property + "." + sequenceNum++, "-service");
		// Properties rejects a null value, so wrapper.conf must define wrapper.ntservice.name.
		addCustomWrapperProperty(property + "." + sequenceNum++, serviceName);
		// Example: a count of 4 gives a start of 7; progArgs a#b fills 7 and 8, -service and the
		// name fill 9 and 10, sequenceNum ends at 11, and the new count is 8, covering indices 3
		// to 10.
		addCustomWrapperProperty(appParamsCountProperty,
				String.valueOf(sequenceNum - 3));
	}

	private Properties getProperties(File propertyFile) throws Exception {
		final Properties props = new Properties();
		try (BufferedReader br = new BufferedReader(new InputStreamReader(
				new FileInputStream(propertyFile), "UTF-8"));) {
			for (String line = br.readLine(); line != null; line = br
					.readLine()) {
				if (line.length() > 0) {
					// Lines are split at the first '=' and both sides are trimmed; lines without
					// '=' and keys starting with '#' are skipped, and a repeated key keeps its
					// last value.
					final int index = line.indexOf('=');
					if (index >= 0) {
						final String prop = line.substring(0, index).trim();
						if (!prop.startsWith("#")) {
							final String value = line.substring(index + 1)
									.trim();
							props.put(prop, value);
						}
					}
				}
			}
		}

		return props;
	}

	private void saveCustomWrapperConf() throws IOException {
		try (BufferedWriter writer = new BufferedWriter(
				new OutputStreamWriter(new FileOutputStream(new File(
						wrapperConfDir, "custom_wrapper.conf")), "UTF-8"))) {
			writer.write("#encoding=UTF-8");
			writer.newLine();
			// These fixed values are put just before writing, so they replace any value the update
			// steps stored under the same keys.
			customWrapperConf.put("wrapper.java.initmemory", "0");
			customWrapperConf.put("wrapper.java.maxmemory", "0");
			customWrapperConf.put("wrapper.java.additional.4", "");
			final String javaExec = System.getenv("JAVA_EXEC");
			if (javaExec != null && javaExec.trim().length() > 0) {
				customWrapperConf.put("wrapper.java.command",
						javaExec.replaceAll("\"", ""));
			}
			// TreeMap orders keys as strings, so wrapper.app.parameter.10 is written before
			// wrapper.app.parameter.2.
			final Map<Object, Object> sortedMap = new TreeMap<Object, Object>(customWrapperConf);
			for (Map.Entry<Object, Object> entry : sortedMap.entrySet()) {
				// Keys and values are written as they are, without the escaping Properties.store
				// would apply.
				writer.write(entry.getKey() + "=" + entry.getValue());
				writer.newLine();
				writer.flush();
			}
		}
	}

	private void updateProperties() {
		// Each step adds to customWrapperConf; the list steps use different property names, so
		// their index ranges do not overlap.
		addCustomWrapperProperty("wrapper.working.dir", isDir);
		addCustomWrapperProperty("wrapper.on_exit.42", "RESTART");
		addCustomWrapperProperty("wrapper.ping.timeout", "300");
		addCustomWrapperProperty("wrapper.single_invocation", "TRUE");
		processBinPath();
		processJVMArgs();
		processProgArgs();
		processConvertersJarPath();
	}

	private void processConvertersJarPath() {
		final File isWorkingDir = new File(isDir);
		// The converters jar is added only when -isdir names an existing directory; its parent is
		// taken as the install directory, so /opt/wm/IntegrationServer gives
		// /opt/wm/common/lib/wm-converters.jar.
		if (isWorkingDir.isDirectory()) {
			final String installDir = isWorkingDir.getParentFile()
					.getAbsolutePath();
			final String jarPath = installDir + File.separator + "common"
					+ File.separator + "lib" + File.separator
					+ "wm-converters.jar";
			processForCustomWrapper("wrapper.java.classpath", jarPath, "");
		}
	}

	public static void main(String[] args) throws Exception {
		final CustomServiceUpdater updater = new CustomServiceUpdater(args);
		updater.updateProperties();
		updater.saveCustomWrapperConf();
		// Reached only when every step succeeded; any exception leaves main before this point.
		System.exit(0);
	}
}
