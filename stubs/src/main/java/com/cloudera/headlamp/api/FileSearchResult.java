package com.cloudera.headlamp.api;

/**
 * Stand-in: one file or directory of the index. For a directory, size, raw size and file count are
 * the totals of the files under it.
 */
public class FileSearchResult {
  public String path;
  public long namespaceQuota;
  public long diskspaceQuota;
  public String group;
  public String owner;
  public String mode;
  public long atime;
  public long mtime;
  public long size;
  public long rawSize;
  public long fileCount;

  public String getPath() {
    return path;
  }

  public long getSize() {
    return size;
  }

  public long getRawSize() {
    return rawSize;
  }

  public long getFileCount() {
    return fileCount;
  }
}
