package com.cloudera.headlamp.api;

import org.apache.thrift.TException;

/**
 * Stand-in: a search service operation that failed.
 */
public class HeadlampOperationException extends TException {
  public HeadlampOperationException(Throwable cause) {
    super(cause);
  }
}
