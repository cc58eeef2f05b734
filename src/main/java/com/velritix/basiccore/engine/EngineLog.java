/*
 * flush does nothing; warn logs the message at error level and prints a stack trace showing its
 * caller.
 */
package com.velritix.basiccore.engine;

import android.util.Log;

public final class EngineLog {
  private static long frameStart;
  private static long frameEnd;

  public static void flush() {
  }

  public static void warn(String message) {
    Log.e("GameEngine", "GAME ENGINE WARNING: " + message);
    new Exception("GAME ENGINE WARNING: " + message).printStackTrace();
  }
}
