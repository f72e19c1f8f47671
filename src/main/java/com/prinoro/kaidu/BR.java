package com.prinoro.kaidu;

/**
 * A generated class for the data binding.
 */
public class BR {
  /**
   * Generated data-binding ids. _all (0) stands for every bindable property at once.
   */
  public static final int _all = 0;
  public static final int drone = 1;
  public static final int flight = 2;
  public static final int title = 3;
}
