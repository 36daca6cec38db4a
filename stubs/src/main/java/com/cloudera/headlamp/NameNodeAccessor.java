package com.cloudera.headlamp;

/**
 * Stand-in: the search service's access to the NameNode. The program only ever mocks it.
 */
public interface NameNodeAccessor {
}
