package com.cloudera.headlamp.api;

/**
 * Stand-in: asks for the entries with a quota, under parentPath when it is set.
 */
public class GetFilesWithQuotasRequest extends HdfsRequest {
  public QuotaSearchType searchType;
  public String parentPath;

  public void setSearchType(QuotaSearchType searchType) {
    this.searchType = searchType;
  }

  public void setParentPath(String parentPath) {
    this.parentPath = parentPath;
  }
}
