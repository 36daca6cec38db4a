/*
 * Runs a fixed set of Headlamp queries against one HDFS service and writes each result to a text
 * file. Each public run method builds a request through RequestCreator and fills in the HDFS name
 * and nameservice, which are read from the configuration on each call. It sends the request to the
 * injected HeadlampServiceImpl and passes the response to ResultsToFileWriter under the given
 * filename. The two file-search methods share this instance's sort field, sort direction, limit
 * and offset. addWatchedDirs is the only public method that changes watched directories and writes
 * no file.
 */
package systest.hlperf.functionalTest;

import com.cloudera.cmf.model.DbService;
import com.cloudera.headlamp.HeadlampServiceImpl;
import com.cloudera.headlamp.api.AccessSearchRequest;
import com.cloudera.headlamp.api.AccessSearchResponse;
import com.cloudera.headlamp.api.AddWatchedDirectoriesRequest;
import com.cloudera.headlamp.api.FileSearchRequest;
import com.cloudera.headlamp.api.FileSearchResponse;
import com.cloudera.headlamp.api.FileSearchResult;
import com.cloudera.headlamp.api.FileSearchType;
import com.cloudera.headlamp.api.GetFilesWithQuotasRequest;
import com.cloudera.headlamp.api.GetSummaryRequest;
import com.cloudera.headlamp.api.HeadlampOperationException;
import com.cloudera.headlamp.api.ListWatchedDirectoriesRequest;
import com.cloudera.headlamp.api.ListWatchedDirectoriesResult;
import com.cloudera.headlamp.api.QueryTerms;
import com.cloudera.headlamp.api.QuotaSearchType;
import com.cloudera.headlamp.api.SummaryMap;
import com.cloudera.reports.ReportGroupBy;
import com.cloudera.server.web.headlamp.hdfs.FileSearchModel;

import java.io.IOException;
import java.util.List;

import org.apache.thrift.TException;
import org.mockito.Mockito;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import systest.hlperf.HeadlampPerfTestConfiguration;

/**
 * This is a repository class where the queries to Headlamp are collected.
 * The sortBy for the queries defaults to the RAW_SIZE, limit is set to 1B.
 * The queries call Headlamp's throught the searchService provoded to the query creators.
 */
public class Queries {
  private static final Logger LOG = LoggerFactory.getLogger(Queries.class);
  /**
   * Mockito mock of DbService with no stubbing. It is only used in runGetCurrentDiskUsage, where
   * it is handed to CurrentDiskUsage and read for the request that is never sent.
   */
  private DbService service = Mockito.mock(DbService.class);
  private HeadlampServiceImpl searchService;
  private final RequestCreator requestCreator = new RequestCreator();
  private HeadlampPerfTestConfiguration config;
  /**
   * The enum name string, not the enum, is what FileSearchRequest carries as its sort field.
   */
  private String sortBy = FileSearchType.RAW_SIZE.name();
  private boolean sortReverse = true;
  /**
   * RequestCreator sends limit + offset as the request limit, so with offset 0 each file search
   * asks for up to 1000000000 results. A value of -1 here would leave the limit unset instead.
   */
  private int limit = 1000000000;
  private int offset = 0;
  private ResultsToFileWriter resultsToFileWriter;

  public Queries(HeadlampPerfTestConfiguration config, HeadlampServiceImpl searchService)
      throws Exception {
    this.config = config;
    this.searchService = searchService;
    this.resultsToFileWriter = new ResultsToFileWriter();
  }

  /**
   * Fetches totals per user/group pair and writes one block per pair. The lines appear in the
   * summary map's iteration order, not sorted.
   */
  public void runUserGroupPairSummary(String fileName) throws TException {
    GetSummaryRequest request = requestCreator.createGetSummaryRequest(getHdfsName(),
        getNameservice());
    SummaryMap summaryMap = searchService.getPerUserGroupPairSummary2(request);
    persistUserGroupSummaries(fileName, summaryMap);
  }

  /**
   * A null parentPath is not copied into the request, so the parent path stays unset rather than
   * being set to null.
   */
  public void runFilesWithQuotasQuery(String filename, QuotaSearchType quotaType,
      String parentPath) throws HeadlampOperationException {
    GetFilesWithQuotasRequest request =
        requestCreator.createGetFilesWithQuotasRequest(getHdfsName(), getNameservice(), quotaType,
            parentPath);
    List<FileSearchResult> fileSearchResultList = searchService.getFilesWithQuotas(request);
    persistFileSearchResults(filename, fileSearchResultList);
  }

  /**
   * The response's searchResults list is written in the same path-sorted, per-file layout as the
   * other file searches.
   */
  public void runAccessSearchQuery(String filename, String userName, String directoryName)
      throws HeadlampOperationException {
    AccessSearchRequest request =
        requestCreator.createAccessSearchRequest(getHdfsName(), getNameservice(), userName,
            directoryName);
    AccessSearchResponse resp = searchService.accessSearch(request);
    persistFileSearchResults(filename, resp.searchResults);
  }

  /**
   * FileSearchModel turns the path into exact-match query terms. These go into the request
   * together with the shared sort, limit and offset settings.
   */
  public void runFileSearch(String filename, String path) throws HeadlampOperationException {
    QueryTerms terms = new QueryTerms();
    terms.addToTerms(FileSearchModel.getQueryTermsFromExactPath(path));

    FileSearchRequest request =
        requestCreator.createFileSearchRequest(getHdfsName(), terms.getTerms(), getNameservice(),
            sortBy, sortReverse, limit, offset);
    FileSearchResponse response = searchService.fileSearch2(request);
    persistFileSearchResults(filename, response.getSearchResults());
  }

  public void runGetCurrentDiskUsage(String filename, ReportGroupBy groupBy) throws TException {
    CurrentDiskUsage currentDiskUsage = null;
    // USER and GROUP reports are built from the user/group pair summary. Any other groupBy, null
    // included, takes the watched-directories branch.
    if (groupBy == ReportGroupBy.USER || groupBy == ReportGroupBy.GROUP) {
      GetSummaryRequest request = requestCreator.createGetSummaryRequest(getHdfsName(),
          getNameservice());
      SummaryMap summaryMap = searchService.getPerUserGroupPairSummary2(request);
      currentDiskUsage = new CurrentDiskUsage(service, getNameservice(), summaryMap, groupBy);
    } else {
      // This request is built and filled but never sent; only watchedDirectoriesRequest below
      // reaches listWatchedDirectories.
      ListWatchedDirectoriesRequest req = new ListWatchedDirectoriesRequest();
      req.setHdfsName(service.getName());
      req.setNameservice(getNameservice());
      ListWatchedDirectoriesRequest watchedDirectoriesRequest =
          requestCreator.createListWatchedDirectoriesRequest(getHdfsName(), getNameservice());
      ListWatchedDirectoriesResult resp =
          searchService.listWatchedDirectories(watchedDirectoriesRequest);
      currentDiskUsage =
          new CurrentDiskUsage(service, getNameservice(), resp.getWatchedDirectories(), groupBy);
    }
    // Both branches assign currentDiskUsage, so it is non-null here whatever groupBy was passed.
    resultsToFileWriter.persistCurrentDiskUsageRowModelToFile(currentDiskUsage.getData(), filename);
  }

  public void runDirectoryUsageQuery(String filename, String searchType, String value)
      throws TException, IOException {
    // DirectoryUsageQueries converts searchType and value into the query term list that replaces
    // the exact-path terms used by runFileSearch.
    DirectoryUsageQueries directoryUsageQueries = new DirectoryUsageQueries();
    FileSearchRequest request =
        requestCreator.createFileSearchRequest(getHdfsName(),
            directoryUsageQueries.getDirectoryUsageQuery(searchType, value), getNameservice(),
            sortBy, sortReverse, this.limit, this.offset);
    FileSearchResponse response = searchService.fileSearch2(request);
    persistFileSearchResults(filename, response.getSearchResults());
  }

  /**
   * Watched directories come back as FileSearchResult entries, so they reuse the search-result
   * writer and are sorted by path.
   */
  public void runWatchedDirectoriesQuery(String filename) {
    ListWatchedDirectoriesRequest request =
        requestCreator.createListWatchedDirectoriesRequest(getHdfsName(), getNameservice());
    ListWatchedDirectoriesResult result = searchService.listWatchedDirectories(request);
    persistFileSearchResults(filename, result.watchedDirectories);
  }

  /**
   * Registers the given directories with Headlamp for this HDFS name and nameservice.
   */
  public void addWatchedDirs(List<String> directoriesToAdd) throws TException {
    AddWatchedDirectoriesRequest request =
        requestCreator.createAddWatchedDirectoriesRequest(getHdfsName(), directoriesToAdd,
            getNameservice());
    searchService.addWatchedDirectories(request);
  }

  /**
   * Write errors are caught and printed inside the writer, so none of the run methods sees a
   * failure from the file step.
   */
  private void persistFileSearchResults(String filename,
      List<FileSearchResult> fileSearchResultList) {
    resultsToFileWriter.persistSearchResultsToFile(fileSearchResultList, filename);
  }

  private void persistUserGroupSummaries(String filename, SummaryMap summaryMap) {
    resultsToFileWriter.persistSummaryToFile(summaryMap.summary, filename);
  }

  private String getHdfsName() {
    return this.config.getHdfsName();
  }

  private String getNameservice() {
    return this.config.getHdfsNameservice();
  }
}
