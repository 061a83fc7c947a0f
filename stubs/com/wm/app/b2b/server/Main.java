/*
 * Stand-in for the webMethods Integration Server, which cannot be had here:
 * not the server, only the entry point that the launcher calls by name.
 */
package com.wm.app.b2b.server;

public class Main {

  public static void main(String[] args) {
    System.out.println("Integration Server stand-in: arguments: " + String.join(" ", args));
    System.out.println("Integration Server stand-in: wm.server.class.path=" + System.getProperty("wm.server.class.path"));
  }
}
