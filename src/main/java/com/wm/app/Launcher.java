package com.wm.app;

/**
 * Starts and stops an application that runs in a class loader of its own.
 */
public interface Launcher {

  Object start(Object[] startArgs);

  void stop(Object[] stopArgs);
}
