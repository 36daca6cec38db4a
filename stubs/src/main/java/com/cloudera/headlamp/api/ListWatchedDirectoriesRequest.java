package com.cloudera.headlamp.api;

/**
 * Stand-in: asks for the watched directories of one HDFS service.
 */
public class ListWatchedDirectoriesRequest extends HdfsRequest {
}
