package com.cloudera.headlamp.api;

import java.util.Map;

/**
 * Stand-in: the totals per owner/group pair.
 */
public class SummaryMap {
  public Map<UserGroupPair, Summary> summary;

  public SummaryMap(Map<UserGroupPair, Summary> summary) {
    this.summary = summary;
  }

  public Map<UserGroupPair, Summary> getSummary() {
    return summary;
  }
}
