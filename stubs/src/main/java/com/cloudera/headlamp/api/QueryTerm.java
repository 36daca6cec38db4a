package com.cloudera.headlamp.api;

/**
 * Stand-in: one condition on an attribute. A term with queryText matches that text; one without
 * matches the numbers within its bounds, where a null bound is open.
 */
public class QueryTerm {
  public FileSearchType type;
  public String queryText;
  public Long minValue;
  public boolean minInclusive;
  public Long maxValue;
  public boolean maxInclusive;
  /**
   * A mandatory term must match; of the others, at least one must match when no term is mandatory.
   */
  public boolean mandatory;
}
