package com.cloudera.server.web.headlamp.hdfs;

import com.cloudera.headlamp.api.FileSearchType;
import com.cloudera.headlamp.api.QueryTerm;
import com.cloudera.headlamp.api.QueryTerms;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in: the canned queries of the file search.
 */
public class FileSearchModel {

  public enum QueryId {
    BASIC,
    LARGE_FILES,
    LARGE_DIRS,
    LARGEST_NON_RECENT_DIRS,
    LARGEST_NON_RECENT_FILES,
    OWNED_BY_USER,
    OWNED_BY_GROUP,
    UNDER_REPLICATED_FILES,
    OVERPOPULATED_DIRS
  }

  /**
   * A mandatory term that matches the entry at exactly this path.
   */
  public static QueryTerm getQueryTermsFromExactPath(String path) {
    return new QueryTermSpecBuilder(FileSearchType.PATH).queryText(path).makeMandatory().build()
        .getTerm();
  }

  /**
   * The terms of one canned query.
   */
  public static class CannedQueryTermSpecList {
    private final List<CannedQueryTermSpec> specs = new ArrayList<>();

    public void add(CannedQueryTermSpec spec) {
      specs.add(spec);
    }

    public QueryTerms toQueryTerms() {
      QueryTerms terms = new QueryTerms();
      for (CannedQueryTermSpec spec : specs) {
        terms.addToTerms(spec.getTerm());
      }
      return terms;
    }
  }
}
