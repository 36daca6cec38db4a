package com.cloudera.headlamp.api;

/**
 * Stand-in: what every request carries, the HDFS service and nameservice that it is about.
 */
public abstract class HdfsRequest {
  public String hdfsName;
  public String nameservice;

  public void setHdfsName(String hdfsName) {
    this.hdfsName = hdfsName;
  }

  public void setNameservice(String nameservice) {
    this.nameservice = nameservice;
  }
}
