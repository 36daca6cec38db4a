package com.cloudera.server.web.common;

import java.util.ResourceBundle;

/**
 * Stand-in: the texts of the user interface, from the bundle messages.properties beside it.
 */
public class I18n {
  private static final ResourceBundle MESSAGES =
      ResourceBundle.getBundle("com.cloudera.server.web.common.messages");

  public static String t(String key) {
    return MESSAGES.getString(key);
  }
}
