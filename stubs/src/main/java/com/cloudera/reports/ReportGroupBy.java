package com.cloudera.reports;

/**
 * Stand-in: what a disk usage report groups by.
 */
public enum ReportGroupBy {
  USER,
  GROUP,
  DIRECTORY
}
