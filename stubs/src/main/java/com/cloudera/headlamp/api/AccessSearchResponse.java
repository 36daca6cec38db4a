package com.cloudera.headlamp.api;

import java.util.List;

/**
 * Stand-in: the entries that an access search found.
 */
public class AccessSearchResponse {
  public List<FileSearchResult> searchResults;

  public AccessSearchResponse(List<FileSearchResult> searchResults) {
    this.searchResults = searchResults;
  }
}
