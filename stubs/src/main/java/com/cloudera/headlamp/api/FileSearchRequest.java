package com.cloudera.headlamp.api;

import java.util.List;

/**
 * Stand-in: a search of the index by query terms, sorted by one attribute.
 */
public class FileSearchRequest extends HdfsRequest {
  public List<QueryTerm> queryTermList;
  public String sortBy;
  public boolean sortReverse;
  /**
   * The most results to return; null when unset, for no limit.
   */
  public Integer limit;

  public void setQueryTermList(List<QueryTerm> queryTermList) {
    this.queryTermList = queryTermList;
  }

  public void setSortBy(String sortBy) {
    this.sortBy = sortBy;
  }

  public void setSortReverse(boolean sortReverse) {
    this.sortReverse = sortReverse;
  }

  public void setLimit(int limit) {
    this.limit = limit;
  }

  public void unsetLimit() {
    this.limit = null;
  }
}
