package com.cloudera.cmf.model;

/**
 * Stand-in: a service of the cluster as the database knows it. The program only ever mocks it.
 */
public interface DbService {
  String getName();

  String getDisplayName();
}
