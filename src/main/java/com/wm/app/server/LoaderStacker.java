/*
 * Gets and sets the current thread's context class loader through Thread methods looked up by
 * reflection once, when the class loads. If a lookup fails, setting does nothing and getting
 * returns null, and isContextLoaderAvailable reports whether both methods were found.
 */
package com.wm.app.server;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class LoaderStacker {
  private static Method _getContextClassLoader = null;
  private static Method _setContextClassLoader = null;

  static {
    // A lookup failure is swallowed and leaves the matching field null.
    try {
      _getContextClassLoader = Thread.class.getMethod("getContextClassLoader");
      Class[] setContextArgs = { ClassLoader.class };
      _setContextClassLoader = Thread.class.getMethod("setContextClassLoader", setContextArgs);
    } catch (Exception e) {
    }
  }

  public static void setContextClassLoader(ClassLoader loader) {
    if (_setContextClassLoader == null) {
      return;
    }
    // Invocation errors are printed, not rethrown, so callers cannot tell a failed set from a
    // successful one.
    try {
      Thread currentThread = Thread.currentThread();
      _setContextClassLoader.invoke(currentThread, new Object[] { loader });
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
  }

  public static ClassLoader getContextClassLoader() {
    if (_getContextClassLoader == null) {
      return null;
    }
    try {
      Thread currentThread = Thread.currentThread();
      return (ClassLoader)_getContextClassLoader.invoke(currentThread, new Object[0]);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }return null;
  }

  public static boolean isContextLoaderAvailable() {
    return (_getContextClassLoader != null) && (_setContextClassLoader != null);
  }
}
