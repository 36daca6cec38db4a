/*
 * Turns a search-type name and an optional text value into the QueryTerm list for one canned file
 * search. getDirectoryUsageQuery resolves the name to a FileSearchModel.QueryId and hands off to
 * one builder per kind; each builder fills a CannedQueryTermSpecList and converts it with
 * toQueryTerms. Numeric thresholds come from the value string through parseValue and
 * useParsedValueOrDefault, so a null or non-numeric value falls back to a fixed default. No state
 * is kept, so the methods can be called in any order.
 */
package systest.hlperf.functionalTest;

import com.cloudera.headlamp.api.FileSearchType;
import com.cloudera.headlamp.api.QueryTerm;
import com.cloudera.server.web.headlamp.hdfs.CannedQueryTermSpec;
import com.cloudera.server.web.headlamp.hdfs.FileSearchModel;
import com.cloudera.server.web.headlamp.hdfs.QueryTermSpecBuilder;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.Instant;

public class DirectoryUsageQueries {

  public List<QueryTerm> getDirectoryUsageQuery(String searchType, String value) {
    // Enum valueOf throws IllegalArgumentException when searchType matches no constant name
    // exactly, so unknown names never reach the switch.
    FileSearchModel.QueryId qid = FileSearchModel.QueryId.valueOf(searchType);

    switch (qid) {
      case BASIC:
        return getQueryForBasic(value);
      case LARGE_FILES:
        return getQueryForLargeFiles(value);
      case LARGE_DIRS:
        return getQueryForLargeDirs(value);
      case LARGEST_NON_RECENT_DIRS:
        return getQueryForLargestNonRecentDirs(value);
      case LARGEST_NON_RECENT_FILES:
        return getQueryForLargestNonRecentFiles(value);
      case OWNED_BY_USER:
        return getQueryForUserByRawSize(value);
      case OWNED_BY_GROUP:
        return getQueryForGroupByRawSize(value);
      case UNDER_REPLICATED_FILES:
        return getQueryForUnderReplicatedFiles();
      case OVERPOPULATED_DIRS:
        return getQueryForOverpopulatedDirs(value);
      // Reached by any QueryId constant not listed above; the resulting list carries no terms.
      default:
        return getQueryForCurrentDirs();
    }
  }

  /**
   * A single FILENAME term with the given text, built without the term-spec list and not marked
   * mandatory.
   */
  public List<QueryTerm> getQueryForBasic(String filename) {
    CannedQueryTermSpec term = new QueryTermSpecBuilder(FileSearchType.FILENAME)
                           .queryText(filename)
                           .build();
    List<QueryTerm> queryTermList = new ArrayList<QueryTerm>();
    queryTermList.add(term.getTerm());
    return queryTermList;
  }

  public List<QueryTerm> getQueryForLargeFiles(String value) {
    FileSearchModel.CannedQueryTermSpecList terms = new FileSearchModel.CannedQueryTermSpecList();
    Long parsedValue = parseValue(value);
    // Default is 10 * 1024 * 1024 = 10485760 bytes, used when value is null or not a whole number;
    // a match must have a raw size strictly above it.
    long rawSize = useParsedValueOrDefault(parsedValue, 10 * 1024L * 1024L);
    terms.add(new QueryTermSpecBuilder(FileSearchType.RAW_SIZE)
                  .greaterThan(rawSize)
                  .makeMandatory()
                  .build());
    // Limits matches to files; the directory variant below differs only in this term and in its
    // default.
    terms.add(QueryTermSpecBuilder.onlyFiles());
    return terms.toQueryTerms().terms;
  }

  public List<QueryTerm> getQueryForLargeDirs(String value) {
    FileSearchModel.CannedQueryTermSpecList terms = new FileSearchModel.CannedQueryTermSpecList();
    Long parsedValue = parseValue(value);
    // Default is 10 GiB, 10737418240 bytes; the long literals keep the product out of int
    // arithmetic.
    long rawSize = useParsedValueOrDefault(parsedValue, 10 * 1024L * 1024L * 1024L);
    terms.add(new QueryTermSpecBuilder(FileSearchType.RAW_SIZE)
        .greaterThan(rawSize)
        .makeMandatory()
        .build());
    terms.add(QueryTermSpecBuilder.onlyDirs());
    return terms.toQueryTerms().terms;
  }

  public List<QueryTerm> getQueryForLargestNonRecentDirs(String value) {
    FileSearchModel.CannedQueryTermSpecList terms = new FileSearchModel.CannedQueryTermSpecList();
    Instant now = Instant.now();
    Long parsedValue = parseValue(value);
    // The value is a duration in milliseconds. The default of 90 days is 7776000000 ms; 90 * 24 *
    // 3600 = 7776000 still fits in an int before the long multiply. Passing 86400000 puts the
    // cutoff one day before now.
    long duration = useParsedValueOrDefault(parsedValue, 90 * 24 * 3600 * 1000L);
    Instant cutoffTime = now.minus(duration);
    // Matches entries last accessed before the cutoff; the greaterThan(0) bound leaves out entries
    // whose access time is 0.
    terms.add(new QueryTermSpecBuilder(FileSearchType.ATIME)
        .lessThan(cutoffTime.getMillis())
        .greaterThan(0L).makeMandatory()
        .build());
    terms.add(QueryTermSpecBuilder.onlyDirs());
    return terms.toQueryTerms().terms;
  }

  public List<QueryTerm> getQueryForLargestNonRecentFiles(String value) {
    FileSearchModel.CannedQueryTermSpecList terms = new FileSearchModel.CannedQueryTermSpecList();
    Instant now = Instant.now();
    Long parsedValue = parseValue(value);
    long duration = useParsedValueOrDefault(parsedValue, 90 * 24 * 3600 * 1000L);
    Instant cutoffTime = now.minus(duration);
    terms.add(new QueryTermSpecBuilder(FileSearchType.ATIME)
        .lessThan(cutoffTime.getMillis())
        .greaterThan(0L).makeMandatory()
        .build());
    terms.add(QueryTermSpecBuilder.onlyFiles());
    return terms.toQueryTerms().terms;
  }

  public List<QueryTerm> getQueryForUserByRawSize(String username) {
    FileSearchModel.CannedQueryTermSpecList terms = new FileSearchModel.CannedQueryTermSpecList();
    terms.add(new QueryTermSpecBuilder(FileSearchType.OWNER)
        .queryText(username)
        .makeMandatory()
        .build());
    terms.add(QueryTermSpecBuilder.onlyFiles());
    return terms.toQueryTerms().terms;
  }

  public List<QueryTerm> getQueryForGroupByRawSize(String group) {
    FileSearchModel.CannedQueryTermSpecList terms = new FileSearchModel.CannedQueryTermSpecList();
    terms.add(new QueryTermSpecBuilder(FileSearchType.GROUP)
        .queryText(group)
        .makeMandatory()
        .build());
    terms.add(QueryTermSpecBuilder.onlyFiles());
    return terms.toQueryTerms().terms;
  }

  /**
   * No term narrows this search.
   */
  public List<QueryTerm> getQueryForCurrentDirs() {
    FileSearchModel.CannedQueryTermSpecList terms = new FileSearchModel.CannedQueryTermSpecList();
    return terms.toQueryTerms().terms;
  }

  public List<QueryTerm> getQueryForUnderReplicatedFiles() {
    FileSearchModel.CannedQueryTermSpecList terms = new FileSearchModel.CannedQueryTermSpecList();
    // Taken together, the two mandatory REPLICATION terms keep only replication 1 or 2, so a
    // replication of 0 is excluded.
    terms.add(new QueryTermSpecBuilder(FileSearchType.REPLICATION)
        .lessThan(3L).makeMandatory()
        .build());
    terms.add(new QueryTermSpecBuilder(FileSearchType.REPLICATION)
        .greaterOrEqualTo(1L).makeMandatory()
        .build());
    return terms.toQueryTerms().terms;
  }

  public List<QueryTerm> getQueryForOverpopulatedDirs(String value) {
    FileSearchModel.CannedQueryTermSpecList terms = new FileSearchModel.CannedQueryTermSpecList();
    Long parsedValue = parseValue(value);
    // Default is 1000; a directory matches only when its file count is strictly above the
    // threshold.
    long max = useParsedValueOrDefault(parsedValue, 1000L);
    terms.add(new QueryTermSpecBuilder(FileSearchType.FILECOUNT)
        .greaterThan(max).makeMandatory()
        .build());
    terms.add(QueryTermSpecBuilder.onlyDirs());
    return terms.toQueryTerms().terms;
  }

  /**
   * Returns null instead of throwing for text that is not a decimal long, and for null, since
   * Long.parseLong(null) also throws NumberFormatException; "abc" gives null, while "1073741824"
   * gives that number.
   */
  private static Long parseValue(String value) {
    try {
      return Long.parseLong(value);
    } catch (NumberFormatException nfe) {
      return null;
    }
  }

  private static long useParsedValueOrDefault(Long parsedValue, long defaultValue) {
    if (parsedValue != null) {
      return parsedValue;
    }
    return defaultValue;
  }
}
