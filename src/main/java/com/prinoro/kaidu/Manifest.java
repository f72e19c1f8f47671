/*
 * Holds the C2D_MESSAGE permission name as a compile-time constant.
 */
package com.prinoro.kaidu;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.prinoro.kaidu.demo.permission.C2D_MESSAGE";
  }
}
