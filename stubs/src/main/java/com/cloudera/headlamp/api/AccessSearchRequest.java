package com.cloudera.headlamp.api;

/**
 * Stand-in: asks for the entries under a directory that a user may read.
 */
public class AccessSearchRequest extends HdfsRequest {
  public String userName;
  public String directoryName;

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public void setDirectoryName(String directoryName) {
    this.directoryName = directoryName;
  }
}
