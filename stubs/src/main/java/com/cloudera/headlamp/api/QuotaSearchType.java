package com.cloudera.headlamp.api;

/**
 * Stand-in: which quotas a quota search looks for.
 */
public enum QuotaSearchType {
  ALL
}
