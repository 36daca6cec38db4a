package com.cloudera.headlamp.api;

import java.util.List;

/**
 * Stand-in: asks to watch the directories given.
 */
public class AddWatchedDirectoriesRequest extends HdfsRequest {
  public List<String> directories;

  public AddWatchedDirectoriesRequest(String hdfsName, List<String> directories) {
    this.hdfsName = hdfsName;
    this.directories = directories;
  }
}
