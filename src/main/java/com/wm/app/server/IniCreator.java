/*
 * Writes an ini properties file for running the server from source, built from defaults, -name
 * value command-line pairs and a classpath expanded from JAR locations. main parses the arguments,
 * the constructor merges the pairs over getDefaults, setClasspathUsingJARLocations replaces
 * application.classpath, and writeFile stores the result in the bin folder under the product
 * directory.
 */
package com.wm.app.server;

import com.wm.app.IniConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class IniCreator implements ServerConstants, IniConstants {
	private final String _productDirectory;
	private final String _iniFileName;
	private final Properties _props;

	static final int TARGET_SOURCE = 0;
	static final int TARGET_BUILD = 1;

	IniCreator(String productDirectory, String iniFileName, Properties props) {
		this._productDirectory = productDirectory;
		this._iniFileName = iniFileName;
		this._props = getDefaults();
		// The defaults are copied first and the caller's properties put over them, so a key given
		// by the caller wins.
		this._props.putAll(props);
	}

	void setClasspathUsingJARLocations(String[] jarLocations) throws Exception {
		if (jarLocations == null || jarLocations.length == 0)
			return;

		// Each location is expanded by Misc.computeClasspath and every element is followed by
		// PATH_SEPARATOR, leaving a trailing separator; null or empty input keeps the empty
		// default classpath.
		StringBuilder sb = new StringBuilder();
		for (String jarLocation : jarLocations) {
			String[] cpElements = Misc.computeClasspath(jarLocation);
			for (String cpElement : cpElements) {
				sb.append(cpElement);
				sb.append(PATH_SEPARATOR);
			}
		}
		this._props.setProperty("application.classpath", sb.toString());
	}

	void writeFile() throws Exception {
		// With product directory /opt/is and the default name, this joins /opt/is, bin and ini.cnf
		// with FILE_SEPARATOR; a null directory is appended as the text null.
		String fileName = Misc.composeFilename(this._productDirectory, "bin",
				this._iniFileName);
		File f = new File(fileName);
		FileOutputStream fos = new FileOutputStream(f);
		this._props
				.store(fos,
						"#####################################################################\n#     STARTUP PROPERTIES FOR WEBMETHODS INTEGRATION SERVER\n######################################################################\n");
		fos.close();
	}

	private static Properties getDefaults() {
		Properties defaults = new Properties();
		defaults.setProperty("application.name",
				"webMethods Integration Server");
		defaults.setProperty("application.version", "9.0");
		defaults.setProperty("application.productDirectory",
				PK_PRODUCT_DIRECTORY_DEFAULT_VALUE);
		defaults.setProperty("application.mainMethodParams",
				"-debug 4 -log none");
		defaults.setProperty("application.updateVoidList", "");
		defaults.setProperty("application.classpath", "");
		return defaults;
	}

	public static void main(String[] args) {
		try {
			int target = TARGET_SOURCE;
			Properties props = new Properties();

			String productDirectory = null;
			String iniFileName = null;
			String[] jarLocations = null;

			for (int i = 0; i < args.length; i++) {
				String arg = args[i];
				boolean hasNextArg = i + 1 < args.length;

				if ((arg.equals("-target")) && (hasNextArg)) {
					if (args[++i].equals("build")) {
						target = TARGET_BUILD;
					}
				} else if ((arg.equals("-pd")) && (hasNextArg)) {
					productDirectory = args[++i];
				}

				else if ((arg.equals("-jl")) && (hasNextArg)) {
					List<String> locations = new ArrayList<String>();

					// -jl takes every following argument up to the next one that starts with '-';
					// -jl a b -ini x collects a and b, and the loop then resumes at -ini. A later
					// -jl or --classpath replaces the list.
					while ((i < args.length - 1)
							&& (args[(i + 1)].charAt(0) != '-'))
						locations.add(args[(++i)]);
					jarLocations = locations
							.toArray(new String[locations.size()]);
				}

				else if ((arg.equals("--classpath")) && (hasNextArg)) {
					jarLocations = args[++i].split(File.pathSeparator);
				}

				else if ((arg.equals("-ini")) && (hasNextArg)) {
					iniFileName = args[++i];
				}

				else if ((arg.charAt(0) == '-') && (arg.length() > 1)
						&& (hasNextArg)) {
					String propName = arg.substring(1);
					props.setProperty(propName, args[++i]);
				}
			}

			System.out.println("Target=" + (target == TARGET_SOURCE ? "source" : "build"));
			System.out.println("Product Directory=" + productDirectory);
			System.out.println("JAR Locations=");
			if (jarLocations != null) {
				for (String jarLocation : jarLocations) {
					System.out.println("\t" + jarLocation);
				}
			}

			if (iniFileName == null) {
				iniFileName = "ini.cnf";
			}

			IniCreator creator = new IniCreator(productDirectory, iniFileName,
					props);

			if (target == TARGET_SOURCE) {
				creator.setClasspathUsingJARLocations(jarLocations);
			} else if (target == IniCreator.TARGET_BUILD) {
				// build case is not handled
				System.exit(-1);
			} else {
				System.out.println("#### Unable to create ini.cnf");
				System.exit(-1);
			}
			creator.writeFile();

			System.out.println("DONE creating a ini.cnf for running from SOURCE");
		} catch (Exception e) {
			// Failures are only printed, and main then returns normally.
			e.printStackTrace();
		}
	}
}
