package com.cloudera.server.web.headlamp.hdfs;

import com.cloudera.headlamp.api.FileSearchType;
import com.cloudera.headlamp.api.QueryTerm;

/**
 * Stand-in: builds one query term on one attribute. Bounds given to one builder make one range.
 */
public class QueryTermSpecBuilder {
  private final QueryTerm term = new QueryTerm();

  public QueryTermSpecBuilder(FileSearchType type) {
    term.type = type;
  }

  public QueryTermSpecBuilder queryText(String text) {
    term.queryText = text;
    return this;
  }

  public QueryTermSpecBuilder greaterThan(long value) {
    return lowerBound(value, false);
  }

  public QueryTermSpecBuilder greaterOrEqualTo(long value) {
    return lowerBound(value, true);
  }

  public QueryTermSpecBuilder lessThan(long value) {
    term.maxValue = value;
    term.maxInclusive = false;
    return this;
  }

  private QueryTermSpecBuilder lowerBound(long value, boolean inclusive) {
    term.minValue = value;
    term.minInclusive = inclusive;
    return this;
  }

  public QueryTermSpecBuilder makeMandatory() {
    term.mandatory = true;
    return this;
  }

  public CannedQueryTermSpec build() {
    return new CannedQueryTermSpec(term);
  }

  /**
   * A mandatory term that keeps files only.
   */
  public static CannedQueryTermSpec onlyFiles() {
    return new QueryTermSpecBuilder(FileSearchType.DIRECTORY).queryText("false").makeMandatory()
        .build();
  }

  /**
   * A mandatory term that keeps directories only.
   */
  public static CannedQueryTermSpec onlyDirs() {
    return new QueryTermSpecBuilder(FileSearchType.DIRECTORY).queryText("true").makeMandatory()
        .build();
  }
}
