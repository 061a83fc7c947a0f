/*
 * Stand-in for the webMethods Integration Server, which cannot be had here:
 * not the server, only the shutdown that the launcher calls by name.
 */
package com.wm.app.b2b.server;

public class Server {

  public static void shutdown(String reason) {
    System.out.println("Integration Server stand-in: shutdown: " + reason);
  }
}
