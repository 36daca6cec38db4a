/*
 * Writes Headlamp query results to plain text files, one labelled field per line, with a blank
 * line after each entry. Each method opens its file anew, replacing earlier content, and
 * try-with-resources closes it. An IOException is printed to standard error and not rethrown, so a
 * failed write can leave a partial file with no error reaching the caller.
 */
package systest.hlperf.functionalTest;

import com.cloudera.headlamp.api.FileSearchResult;
import com.cloudera.headlamp.api.Summary;
import com.cloudera.headlamp.api.UserGroupPair;
import com.cloudera.reports.CurrentDiskUsageRowModel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ResultsToFileWriter {

  public void persistSearchResultsToFile(List<FileSearchResult> searchResults, String fileName) {
    // Sorts the caller's list in place by path, so the file order does not depend on the server's
    // order, and the caller's list is reordered as well.
    searchResults.sort(Comparator.comparing(FileSearchResult::getPath));
    try (FileOutputStream outputStream = new FileOutputStream(fileName)) {
      // The count header is written first, so an empty list still gives a file holding only
      // "Number of the entries: 0".
      String entryNum = "Number of the entries: " + searchResults.size() + "\n";
      byte[] entryNumToBytes = entryNum.getBytes();
      outputStream.write(entryNumToBytes);
      for (FileSearchResult result : searchResults) {
        String path = "Path: " + result.path + "\n";
        String nsQuota = "NS quota: " + result.namespaceQuota + "\n";
        String dsQuota = "DS quota: " + result.diskspaceQuota + "\n";
        String group = "Group: " + result.group + "\n";
        String owner = "Owner: " + result.owner + "\n";
        String mode = "Mode: " + result.mode + "\n";
        String aTime = "Access Time: " + result.atime + "\n";
        String mTime = "Modification Time: " + result.mtime + "\n";
        String size = "Size: " + result.size + "\n";
        String rawSize = "Raw Size: " + result.rawSize + "\n";
        String count = "File Count: " + result.fileCount + "\n";
        String searchResultsInString =
            path + nsQuota + dsQuota + group + owner + mode + aTime + mTime + size + rawSize
                + count + "\n";
        // getBytes() with no argument encodes with the platform default charset.
        byte[] strToBytes = searchResultsInString.getBytes();
        outputStream.write(strToBytes);
      }
      // The stream is closed also when a write throws; the exception is printed, not rethrown, so
      // the caller sees a partial file and no error.
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public void persistSummaryToFile(Map<UserGroupPair, Summary> summaryMap, String filename) {
    // Pairs are written in the map's iteration order, with no sorting and no count header, unlike
    // the search-result file.
    Set<UserGroupPair> keySet = summaryMap.keySet();
    try (FileOutputStream outputStream = new FileOutputStream(filename)) {
      for (UserGroupPair key : keySet) {
        String user = "User: " + key.user + "\n";
        String group = "Group: " + key.group + "\n";
        // The summary is looked up once per field, so each pair's three values come from the same
        // map entry.
        String bytes = "Bytes: " + summaryMap.get(key).bytes + "\n";
        String rawBytes = "Raw Bytes: " + summaryMap.get(key).rawBytes + "\n";
        String count = "Count: " + summaryMap.get(key).count + "\n";
        String toPersist = user + group + bytes + rawBytes + count + "\n";
        byte[] strToBytes = toPersist.getBytes();
        outputStream.write(strToBytes);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public void persistCurrentDiskUsageRowModelToFile(List<CurrentDiskUsageRowModel> diskUsageRowList,
      String filename) {
    // Rows keep the order of the given list, and an empty list produces an empty file.
    try (FileOutputStream outputStream = new FileOutputStream(filename)) {
      for (CurrentDiskUsageRowModel row : diskUsageRowList) {
        String key = "Key: " + row.getKey() + "\n";
        String bytes = "Bytes: " + row.getBytes() + "\n";
        String rawBytes = "Raw Bytes: " + row.getRawBytes() + "\n";
        String count = "Count: " + row.getCount() + "\n";
        String toPersist = key + bytes + rawBytes + count + "\n";
        byte[] strToBytes = toPersist.getBytes();
        outputStream.write(strToBytes);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
