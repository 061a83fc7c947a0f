package com.wm.app;

import com.wm.app.server.ServerApp;

/**
 * Creates the application of a given type from the command line arguments.
 */
public class ApplicationFactory {

  /** Application types */
  public static final int SERVER = 0;

  public static Application create(int type, String[] args) throws Exception {
    if (type == SERVER) return ServerApp.create(args);
    throw new IllegalArgumentException("unknown application type " + type);
  }
}
