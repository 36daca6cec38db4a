package com.cloudera.headlamp.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in: a list of query terms.
 */
public class QueryTerms {
  public List<QueryTerm> terms = new ArrayList<>();

  public void addToTerms(QueryTerm term) {
    terms.add(term);
  }

  public List<QueryTerm> getTerms() {
    return terms;
  }
}
