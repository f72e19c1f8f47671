package com.prinoro.kaidu;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.prinoro.kaidu.demo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "demo";
  public static final int VERSION_CODE = 15;
  public static final String VERSION_NAME = "2.4.6";
  // Fields from product flavor: demo
  public static final String API_BASIC_PATH = "${api.basic.path}";
  public static final String WMS_BASIC_PATH = "${wms.basic.path}";
  public static final String API_WS_BASIC_PATH = "${api.ws.basic.path}";
  public static final String REGISTRATION_URL = "${registration.url}";
  public static final String PRIVACY_POLICY_URL = "${privacy.policy.url}";
}
