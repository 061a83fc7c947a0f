/*
 * Creates and launches the server application through ApplicationFactory when at least one
 * argument is given, and keeps it so shutdown can stop it later; shutdown does nothing if creation
 * never returned an application.
 */
package com.wm.app.server;

import com.wm.app.Application;
import com.wm.app.ApplicationFactory;

public class Main {

  private static Application app;

  public final static void shutdown(String reason) throws Exception {
    if (app != null) app.shutdown(reason);
  }

  public static void main(String[] args) {
    if (args.length < 1) return;
    try {
       app = ApplicationFactory.create(ApplicationFactory.SERVER, args);
       app.launch();
    } catch (Exception x) {
      x.printStackTrace();
    }
  }

}
