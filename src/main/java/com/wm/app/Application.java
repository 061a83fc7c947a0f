package com.wm.app;

import com.wm.update.UpdateLoader;
import com.wm.util.ClasspathUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLClassLoader;
import java.util.Arrays;

/**
 * An application started from its ini file in a class loader of its own:
 * <sl>
 *   <li>args[0] is the ini file, read into the IniProperties</li>
 *   <li>the other arguments augment the ini, what is left is added to the main method parameters</li>
 *   <li>the class path is the applied updates followed by the ini's class path</li>
 * </sl>
 */
public abstract class Application implements IniConstants {

  /** Names the system properties of the application: wm.KEY.class.path and wm.KEY.updates */
  private final String key;

  private final ClassLoader parentClassLoader;

  private final IniProperties iniProperties;

  protected Application(String key, String[] args) throws Exception {
    this(key, args, null);
  }

  protected Application(String key, String[] args, ClassLoader parentClassLoader) throws Exception {
    this.key = key;
    this.parentClassLoader = parentClassLoader;
    iniProperties = createIniProperties();
    try (InputStream in = new FileInputStream(args[0])) {
      iniProperties.load(in);
    }
    StringBuilder params = new StringBuilder(iniProperties.getProperty(PK_MAIN_METHOD_PARAMS, ""));
    for (String arg : augment(Arrays.copyOfRange(args, 1, args.length)))
      params.append(MAIN_PARAMS_DELIM).append(arg);
    iniProperties.setProperty(PK_MAIN_METHOD_PARAMS, params.toString());
  }

  protected abstract IniProperties createIniProperties();

  /**
   * Takes the arguments meant for the launcher into the ini properties.
   * @return the arguments to pass on to the application
   */
  protected abstract String[] augment(String[] args);

  protected abstract Launcher createLauncher(ClassLoader aClassLoader);

  protected abstract Object start() throws Exception;

  protected abstract void stop(String reason) throws Exception;

  public IniProperties getIniProperties() {
    return iniProperties;
  }

  public Object launch() throws Exception {
    UpdateLoader updateLoader = new UpdateLoader(iniProperties.getUpdateDir(), iniProperties.getApplicationName(),
        iniProperties.getApplicationVersion(), iniProperties.getUpdateVoidList());
    updateLoader.load();
    String[] updateFiles = updateLoader.getAppliedUpdateFiles();
    String classpath = iniProperties.getClasspath();
    if (updateFiles.length > 0)
      classpath = ClasspathUtils.createClasspathString(updateFiles) + PATH_SEPARATOR + classpath;
    System.setProperty(KEY_PREFIX + key + CLASS_PATH_KEY_SUFFIX, classpath);
    System.setProperty(KEY_PREFIX + key + UPDATES_SUFFIX,
        ClasspathUtils.createClasspathString(updateLoader.getAppliedUpdateNames()));
    ClassLoader parent = (parentClassLoader != null) ? parentClassLoader : getClass().getClassLoader();
    createLauncher(new URLClassLoader(ClasspathUtils.getURLsFromClasspath(classpath), parent));
    return start();
  }

  public void shutdown(String reason) throws Exception {
    stop(reason);
  }
}
