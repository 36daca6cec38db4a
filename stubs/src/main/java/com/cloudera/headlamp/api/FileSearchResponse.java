package com.cloudera.headlamp.api;

import java.util.List;

/**
 * Stand-in: the entries that a file search found.
 */
public class FileSearchResponse {
  public List<FileSearchResult> searchResults;

  public FileSearchResponse(List<FileSearchResult> searchResults) {
    this.searchResults = searchResults;
  }

  public List<FileSearchResult> getSearchResults() {
    return searchResults;
  }
}
