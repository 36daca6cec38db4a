package com.cloudera.headlamp.api;

import java.util.List;

/**
 * Stand-in: the index entries of the watched directories.
 */
public class ListWatchedDirectoriesResult {
  public List<FileSearchResult> watchedDirectories;

  public ListWatchedDirectoriesResult(List<FileSearchResult> watchedDirectories) {
    this.watchedDirectories = watchedDirectories;
  }

  public List<FileSearchResult> getWatchedDirectories() {
    return watchedDirectories;
  }
}
