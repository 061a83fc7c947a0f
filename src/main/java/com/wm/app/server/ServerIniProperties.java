package com.wm.app.server;

import com.wm.app.IniProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends the <code>getClasspath</code> method of <code>IniProperties</code>
 * with the prepended and appended classpath entries of the server.
 */
public class ServerIniProperties extends IniProperties
	implements ServerConstants
{
	/**
	 * Generate an appropriate classpath from the contents of the
	 * ini file properties. This ensures that the product classes
	 * as well as files discovered in the product's lib/classes and
	 * lib/jars directories are included in the classpath. In general,
	 * the value the key 'env.classpath' should be for custom environment
	 * specific class files that are neccessary for the process running
	 * in the server environment.
	 * @return String the properly formatted classpath.
	 */
	public String getClasspath()
	{
		// The order of these appends sets classpath precedence: explicit prepend entries, then
		// product lib/classes, then the base classpath, then discovered jars and package entries,
		// then explicit append entries, and env.classpath last. A path lookup takes the first
		// match, so moving a step changes which copy of a class wins.
		StringBuffer buf = new StringBuffer();
		String cp = getProperty("application.prepend.classpath");
		this.appendClasspath(buf, cp);
		cp = getProperty("application.ext.prepend.classpath");
		this.appendClasspath(buf, cp);
		cp = super.getClasspath();
		this.appendClasspath(buf, cp);
		cp = getProperty("application.ext.append.classpath");
		this.appendClasspath(buf, cp);
		cp = getProperty("application.append.classpath");
		this.appendClasspath(buf, cp);
		cp = getProperty("env.classpath");
		this.appendClasspath(buf, cp);
		return buf.toString();
	}

	/**
	 * Null values are skipped. Every appended value ends with PATH_SEPARATOR so the next value
	 * cannot merge into it. For example, "a.jar" then "b.jar" gives "a.jar" + sep + "b.jar" + sep.
	 * An empty value adds a lone separator.
	 */
	private void appendClasspath(StringBuffer buf, String classpath)
	{
		if (classpath != null)
		{
			buf.append(classpath);
			if (!classpath.endsWith(PATH_SEPARATOR))
			{
				buf.append(PATH_SEPARATOR);
			}
		}
	}

	/**
	 * Augment the current ini values. This method will repopulate the
	 * directories that are scanned for jar files to add to the classpath,
	 * augmenting the classpath with files discovered in the lib/classes,
	 * lib/jars and lib/jars/custom directories of the product and of the
	 * common directory, and the packages/* /code/jars/static | classes/ | classes.zip
	 * entries.
	 *
	 * @param prependClasspath the classpath items to prepend
	 * @param appendClasspath the classpath items to append
	 * @param envClasspath the classpath items to append at
	 * the end
	 */
	void augment(String prependClasspath, String appendClasspath, String envClasspath)
	{
		// A null or empty argument leaves any value already stored under this key in place.
		if (prependClasspath != null && prependClasspath.length() > 0)
		{
			this.setProperty("application.prepend.classpath", Misc
					.addTrailingSlashesInClasspath(prependClasspath));
		}
		// This key is always overwritten. The trailing separator marks the entry as a directory
		// rather than an archive.
		this.setProperty("application.ext.prepend.classpath", this.getProductDir() + FILE_SEPARATOR + "lib"
				+ FILE_SEPARATOR + "classes" + FILE_SEPARATOR);
		String location = Misc.composeFilename(new String[] { this.getProductDir(), "lib", "jars" });
		// Entries are collected in this order: product lib/jars, product lib/jars/custom, common
		// lib/jars, common lib/jars/custom, then each package's entries.
		List<String> cp = new ArrayList<String>();
		Misc.computeClasspath(location, cp);
		location = Misc.composeFilename(new String[] { this.getProductDir(), "lib", "jars", "custom" });
		Misc.computeClasspath(location, cp);
		// This is two levels above the product directory. For a product directory /a/b/c it is /a.
		String commonISDir = (new File(this.getProductDir())).getParentFile().getParent();
		location = Misc.composeFilename(new String[] { commonISDir, "lib", "jars" });
		Misc.computeClasspath(location, cp);
		location = Misc.composeFilename(new String[] { commonISDir, "lib", "jars", "custom" });
		Misc.computeClasspath(location, cp);
        location = Misc.composeFilename(new String[] { this.getProductDir(), "packages"});
        File packagesDir = new File(location);
        // listFiles returns null when the packages directory is missing or is not a directory, and
        // then no package entries are added. The order of the returned files is not guaranteed.
        File[] packages = packagesDir.listFiles();
        if (packages != null)
        {
            for (int i = 0; i < packages.length; i++)
            {
                location = Misc.composeFilename(new String[] { packages[i].getAbsolutePath(), "code", "jars", "static"});
                Misc.computeClasspath(location, cp);
                
                // only packages with a code/libs directory get their classes directory
                // and classes.zip added explicitly
                location = Misc.composeFilename(new String[] { packages[i].getAbsolutePath(), "code", "libs"});
                File codeLibs = new File(location);
                if (codeLibs.exists())
                {
                    location = Misc.composeFilename(new String[] { packages[i].getAbsolutePath(), "code", "classes"});
                    File codeClasses = new File(location);
                    if (codeClasses.exists())
                    { 
                        cp.add(location + FILE_SEPARATOR);
                    }
                    location = Misc.composeFilename(new String[] { packages[i].getAbsolutePath(), "code", "classes.zip"});
                    File codeClassesZip = new File(location);
                    if (codeClassesZip.exists())
                    { 
                        cp.add(location);
                    }
                }    
            }
        }
		// When nothing was found, any earlier value of this key is kept rather than cleared.
		if (!cp.isEmpty())
		{
			this.setProperty("application.ext.append.classpath", Misc.toLexicalForm(cp));
		}
		if (appendClasspath != null && appendClasspath.length() > 0)
		{
			this.setProperty("application.append.classpath", Misc
					.addTrailingSlashesInClasspath(appendClasspath));
		}
		if (envClasspath != null && envClasspath.length() > 0)
		{
			this.setProperty("env.classpath", Misc.addTrailingSlashesInClasspath(envClasspath));
		}
	}
}
