package com.cloudera.headlamp.api;

/**
 * Stand-in: the totals of the files of one owner/group pair.
 */
public class Summary {
  public long bytes;
  public long rawBytes;
  public long count;

  public Summary(long bytes, long rawBytes, long count) {
    this.bytes = bytes;
    this.rawBytes = rawBytes;
    this.count = count;
  }

  public long getBytes() {
    return bytes;
  }

  public long getRawBytes() {
    return rawBytes;
  }

  public long getCount() {
    return count;
  }
}
