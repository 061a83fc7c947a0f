/*
 * Shared constants for the launcher classes: server class names, ini property keys and switches
 * for classpath changes, directory names, default ini values, and the switches and file names of
 * the ini creator. Implementing classes such as ServerApp, IniCreator and Misc use them without
 * qualification.
 */
package com.wm.app.server;

import com.wm.util.MiscConstants;

import java.io.File;

public interface ServerConstants extends MiscConstants {

  /** Server classes in a wM installation */
  public static final String SERVER_MAIN = "com.wm.app.b2b.server.Main";
  public static final String SERVER      = "com.wm.app.b2b.server.Server";
  public static final String SHUTDOWN    = "shutdown";

  /** webMethods command line arguments */
  public static final String PK_PREPEND_CLASSPATH     = "application.prepend.classpath";
  public static final String PK_EXT_PREPEND_CLASSPATH = "application.ext.prepend.classpath";
  public static final String PK_EXT_APPEND_CLASSPATH  = "application.ext.append.classpath";
  public static final String PK_APPEND_CLASSPATH      = "application.append.classpath";
  public static final String PK_ENV_CLASSPATH         = "env.classpath";

  /**
   * ServerApp.augment removes these switches and their values from the arguments it passes on; a
   * value that starts with '-' is not taken.
   */
  public static final String PREPEND_CLASSPATH_SWITCH = "-pcp";
  public static final String APPEND_CLASSPATH_SWITCH  = "-acp";
  public static final String ENVIRONMENT_CLASSPATH    = "-ecp";

  /** directory characters */
  public static final String FILE_SEPARATOR = File.separator;
  public static final String LIB            = "lib";
  public static final String CODE           = "code";
  public static final String JARS           = "jars";
  public static final String STATIC         = "static";
  public static final String LIBS           = "libs";
  public static final String CLASSES        = "classes";
  public static final String CLASSES_ZIP    = "classes.zip";
  public static final String PACKAGES       = "packages";
  public static final String CUSTOM         = "custom";

  /** webMethods predefined property value for IS */
  public static final String PK_NAME_DEFAULT_VALUE                 = "webMethods Integration Server";
  public static final String PK_VERSION_DEFAULT_VALUE              = "9.0";
  /**
   * Not a compile-time constant: it is read from the user.dir system property once, when this
   * interface is initialized, and IniCreator uses it as the default product directory.
   */
  public static final String PK_PRODUCT_DIRECTORY_DEFAULT_VALUE    = System.getProperty("user.dir");
  public static final String PK_MAIN_METHOD_PARAMS_DEFAULT_VALUE   = "-debug 4 -log none";
  public static final String PK_UPDATE_VOID_LIST_DEFAULT_VALUE     = "";
  public static final String PK_CLASSPATH_DEFAULT_VALUE            = "";

  /**
   * The same text IniCreator passes as a literal comment to Properties.store.
   */
  public static final String HEADER = "#####################################################################\n" +
          "#     STARTUP PROPERTIES FOR WEBMETHODS INTEGRATION SERVER\n" +
          "######################################################################\n";

  /**
   * These match the literal switches IniCreator.main compares against; the value after -target
   * selects build or source.
   */
  public static final String TARGET          = "-target";
  public static final String PRODUCT_DIR     = "-pd";
  public static final String JAR_LOCATIONS   = "-jl";
  public static final String SOURCE          = "source";
  public static final String BUILD           = "build";
  public static final String INI_FILE_NAME   = "-ini";
  public static final String BIN             = "bin";
  /**
   * Default ini file name, which IniCreator.main also uses as a literal when -ini is absent.
   */
  public static final String INI = "ini.cnf";

}
