package com.cloudera.reports;

import com.cloudera.cmf.model.DbService;

/**
 * Stand-in: one row of the current disk usage report.
 */
public class CurrentDiskUsageRowModel {
  private final String key;
  private final long bytes;
  private final long rawBytes;
  private final long count;

  /**
   * The stand-in draws no report page, so the service, nameservice, grouping and link flag are
   * not kept.
   */
  public CurrentDiskUsageRowModel(DbService service, String nameservice, ReportGroupBy groupBy,
      String key, long bytes, long rawBytes, long count, boolean allowDiskUsageLink) {
    this.key = key;
    this.bytes = bytes;
    this.rawBytes = rawBytes;
    this.count = count;
  }

  public String getKey() {
    return key;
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
