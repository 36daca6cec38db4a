package com.cloudera.cmf.cdhclient;

import java.util.concurrent.Callable;

/**
 * Plain stand-in for the executor that runs Hadoop code for one version: the one Hadoop here is on
 * the class path, so it runs each task on the calling thread.
 */
public class CdhExecutor {

  public <T> T execute(Callable<T> task) throws Exception {
    return task.call();
  }
}
