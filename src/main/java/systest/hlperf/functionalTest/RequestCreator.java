/*
 * Builds Headlamp request objects from plain arguments, setting the HDFS name and nameservice on
 * every one. The class holds no state, so one instance serves all callers. The quota and
 * file-search builders are the only ones with branching logic.
 */
package systest.hlperf.functionalTest;

import com.cloudera.headlamp.api.AccessSearchRequest;
import com.cloudera.headlamp.api.AddWatchedDirectoriesRequest;
import com.cloudera.headlamp.api.FileSearchRequest;
import com.cloudera.headlamp.api.GetFilesWithQuotasRequest;
import com.cloudera.headlamp.api.GetSummaryRequest;
import com.cloudera.headlamp.api.ListWatchedDirectoriesRequest;
import com.cloudera.headlamp.api.QueryTerm;
import com.cloudera.headlamp.api.QuotaSearchType;

import java.util.List;

public class RequestCreator {
  public GetSummaryRequest createGetSummaryRequest(String hdfsName, String nameservice) {
    GetSummaryRequest request = new GetSummaryRequest();
    request.setHdfsName(hdfsName);
    request.setNameservice(nameservice);
    return request;
  }

  public GetFilesWithQuotasRequest
  createGetFilesWithQuotasRequest(String hdfsName, String nameservice, QuotaSearchType quotaType,
      String parentPath) {
    GetFilesWithQuotasRequest request = new GetFilesWithQuotasRequest();
    request.setHdfsName(hdfsName);
    request.setNameservice(nameservice);
    request.setSearchType(quotaType);
    // Only a non-null parent path is set. A null leaves the field unset, whereas the access-search
    // builder copies its arguments even when they are null.
    if (parentPath != null) {
      request.setParentPath(parentPath);
    }
    return request;
  }

  public AccessSearchRequest
  createAccessSearchRequest(String hdfsName, String nameservice,
      String userName, String directoryName) {
    AccessSearchRequest request = new AccessSearchRequest();
    request.setHdfsName(hdfsName);
    request.setNameservice(nameservice);
    request.setUserName(userName);
    request.setDirectoryName(directoryName);
    return request;
  }

  public ListWatchedDirectoriesRequest createListWatchedDirectoriesRequest(String hdfsName,
      String nameservice) {
    ListWatchedDirectoriesRequest req = new ListWatchedDirectoriesRequest();
    req.setHdfsName(hdfsName);
    req.setNameservice(nameservice);
    return req;
  }

  public FileSearchRequest createFileSearchRequest(String hdfsName,
      List<QueryTerm> queryTermList, String nameservice, String sortBy, boolean sortReverse,
      int limit, int offset) {
    FileSearchRequest request = new FileSearchRequest();
    request.setHdfsName(hdfsName);
    request.setNameservice(nameservice);
    request.setQueryTermList(queryTermList);
    request.setSortBy(sortBy);
    request.setSortReverse(sortReverse);
    // -1 means no limit, so the field is unset. Otherwise the limit sent is limit + offset: for
    // example 1000000000 and 0 give 1000000000, and 50 and 100 give 150. The offset itself is
    // never set on the request.
    if (limit == -1) {
      request.unsetLimit();
    } else {
      request.setLimit(limit + offset);
    }
    return request;
  }

  public AddWatchedDirectoriesRequest createAddWatchedDirectoriesRequest(String hdfsName,
      List<String> directoriesToAdd, String nameservice) {
    // hdfsName and the directory list go through the constructor, and the nameservice is set
    // separately afterwards.
    AddWatchedDirectoriesRequest request =
        new AddWatchedDirectoriesRequest(hdfsName, directoriesToAdd);
    request.setNameservice(nameservice);
    return request;
  }
}
