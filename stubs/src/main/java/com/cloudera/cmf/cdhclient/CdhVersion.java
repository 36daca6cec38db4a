package com.cloudera.cmf.cdhclient;

/**
 * Stand-in: the Hadoop versions that an executor can run code for.
 */
public enum CdhVersion {
  CDH7
}
