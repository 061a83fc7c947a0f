package com.wm.app.server;

import com.wm.app.Application;
import com.wm.app.IniProperties;
import com.wm.app.Launcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of Application using webMethods Server classes
 * <sl>
 *   <li>ServerIniProperties for reading ini.cnf</li>
 *   <li>ServerProxy the interface to the WM Server</li>
 * </sl>
 */
@SuppressWarnings("UnusedDeclaration")
public class ServerApp extends Application implements ServerConstants {

  /** Property key */
  private static final String KEY = "server";

  private ServerProxy serverProxy;

  protected ServerApp(String[] args) throws Exception {
    super(KEY, args);
  }

  /**
   * Constructor variant to be used to specify the parent classloader.
   * @param args String[]
   * @param parentClassLoader ClassLoader
   * @throws Exception
   */
  protected ServerApp(String[] args, ClassLoader parentClassLoader) throws Exception {
    super(KEY, args, parentClassLoader);
  }

  protected IniProperties createIniProperties() {
    return new ServerIniProperties();
  }

  // Look for arguments specific to the server.
  // Augment the ini properties instead of passing to the server.

  protected String[] augment(String args[])
  {
    String prependClasspath = null;
    String appendClasspath  = null;
    String envClasspath     = null;

    List<String> cmdArgs = new ArrayList<String>();

    // -pcp, -acp and -ecp with a usable value go into the ini properties. All other arguments pass
    // through in order.
    for(int i = 0; i < args.length; i++)
      if(args[i].equals(PREPEND_CLASSPATH_SWITCH) && i+1 < args.length)
      {
        // If the next argument is not usable, the switch is dropped and that argument is handled
        // on the next pass. A switch given last falls to the else branch and is passed through.
        if (validate(args[i+1])) {
          i++;
          prependClasspath = args[i];
        }
      }
      else if(args[i].equals(APPEND_CLASSPATH_SWITCH) && i+1 < args.length)
      {
        if (validate(args[i+1])) {
          i++;
          appendClasspath = args[i];
        }
      }
      else if(args[i].equals(ENVIRONMENT_CLASSPATH) && i+1 < args.length)
      {
        if (validate(args[i+1])) {
          i++;
          envClasspath = args[i];
        }
      }
      else cmdArgs.add(args[i]);

    // Each value is null when its switch was absent. The cast relies on createIniProperties
    // returning ServerIniProperties.
    ServerIniProperties iniProperties = (ServerIniProperties)getIniProperties();
    iniProperties.augment(prependClasspath, appendClasspath, envClasspath);

    return cmdArgs.toArray(new String[0]);
  }

  protected Launcher createLauncher(ClassLoader aClassLoader) {
    // Sets the context loader on the current thread before the proxy is built.
    LoaderStacker.setContextClassLoader(aClassLoader);
    serverProxy = new ServerProxy(aClassLoader);
    return serverProxy;
  }

  protected Object start() throws Exception {
    // serverProxy is null until createLauncher has run.
    getServerProxy().ServerMain_main(getIniProperties().getMainMethodParams());
    return null;
  }

  protected void stop(String reason) throws Exception {
    getServerProxy().Server_shutdown(reason);
  }

  public ServerProxy getServerProxy() {
    return serverProxy;
  }

  private static boolean validate(String arg) {
    // almost as simple as
    // return !arg.startsWith("-");
    if (arg.equals(PREPEND_CLASSPATH_SWITCH)) return false;
    if (arg.equals(APPEND_CLASSPATH_SWITCH))  return false;
    if (arg.equals(ENVIRONMENT_CLASSPATH))    return false;
    return (arg.charAt(0) != '-');
  }

  // c o m m a n d   l i n e   c a l l s

  /**
   * Method used by the command launcher.
   * @param args
   * @return Application
   * @throws Exception
   */
  public static Application create(String[] args) throws Exception {
    return new ServerApp(args);
  }

  /**
   * Method variant to be used to specify the parent classloader
   * @param args String[]
   * @param parentClassLoader ClassLoader
   * @return Application
   * @throws Exception
   */
  public static Application create(String[] args, ClassLoader parentClassLoader) throws Exception {
    return new ServerApp(args, parentClassLoader);
  }
}
