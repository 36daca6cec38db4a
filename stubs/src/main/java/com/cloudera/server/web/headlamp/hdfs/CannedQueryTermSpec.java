package com.cloudera.server.web.headlamp.hdfs;

import com.cloudera.headlamp.api.QueryTerm;

/**
 * Stand-in: a query term made by QueryTermSpecBuilder.
 */
public class CannedQueryTermSpec {
  private final QueryTerm term;

  public CannedQueryTermSpec(QueryTerm term) {
    this.term = term;
  }

  public QueryTerm getTerm() {
    return term;
  }
}
