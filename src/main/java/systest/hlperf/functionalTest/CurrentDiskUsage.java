package systest.hlperf.functionalTest;

import com.cloudera.cmf.model.DbService;
import com.cloudera.headlamp.api.FileSearchResult;
import com.cloudera.headlamp.api.Summary;
import com.cloudera.headlamp.api.SummaryMap;
import com.cloudera.headlamp.api.UserGroupPair;
import com.cloudera.reports.CurrentDiskUsageRowModel;
import com.cloudera.reports.ReportGroupBy;
import com.cloudera.server.common.CsvInMemoryGenerator;
import com.cloudera.server.web.common.I18n;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class that computes the current disk usage. The disk usage can
 * be grouped by directory, user or group.
 */
public class CurrentDiskUsage {
  private final DbService service;
  private final String nameservice;
  private SummaryMap summaryMap;
  private List<FileSearchResult> watchedDirectories;
  private ReportGroupBy groupBy;
  /**
   * Left false by both constructors and never set here, so every row is built without the disk
   * usage link.
   */
  private boolean allowDiskUsageLink;


  /**
   * Constructor for summary map
   * @param service - Dbservice that contains the Hdfs NameNode
   * @param nameservice - nameservice name (can be null)
   * @param summaryMap - user-group summary map
   * @param groupBy - how to group the usage (directory, user or group)
   */
  public CurrentDiskUsage(DbService service, String nameservice, SummaryMap summaryMap, ReportGroupBy groupBy) {
    this.service = service;
    this.nameservice = nameservice;
    this.summaryMap = summaryMap;
    this.groupBy = groupBy;
    this.watchedDirectories = null;
  }

  /**
   * Constructor for list of container directories
   * @param service - DbService that contains the Hdfs NameNode
   * @param nameservice - nameservice name (can be null)
   * @param watchedDirectories - list of container directories with the different usage
   *                           information
   * @param groupBy - how to group the usage (directory, user or group)
   */

  public CurrentDiskUsage(DbService service, String nameservice, List<FileSearchResult> watchedDirectories,
                             ReportGroupBy groupBy) {
    this.service = service;
    this.nameservice = nameservice;
    this.watchedDirectories = watchedDirectories;
    this.groupBy = groupBy;
    this.summaryMap = null;
  }


  /**
   * Adds value to the running total for key, or stores it as the first total. A null value throws
   * when unboxed for the addition.
   */
  private static void putValue(Map<String, Long> map, String key, Long value) {
    if (map.containsKey(key)) {
      map.put(key, map.get(key) + value);
    } else {
      map.put(key, value);
    }
  }


  /**
   * Compute the current disk usage.
   * @return A list containing the computed current disk usage
   *          by the groupBy configured; empty if no data has been found
   */

  public List<CurrentDiskUsageRowModel> getData() {
    List<CurrentDiskUsageRowModel> reportData = Lists.newArrayList();

    Map<String, Long> name2Bytes = Maps.newHashMap();
    Map<String, Long> name2RawBytes = Maps.newHashMap();
    Map<String, Long> name2Count = Maps.newHashMap();

    // Any groupBy other than USER or GROUP, including null, reads the watched directories. A null
    // list there throws NullPointerException.
    if (this.groupBy == ReportGroupBy.USER || this.groupBy == ReportGroupBy.GROUP) {
      getDataForUsersAndGroups(name2Bytes, name2RawBytes, name2Count);
    } else {
      getDataForDirectories(name2Bytes, name2RawBytes, name2Count);
    }

    // Rows come from name2Count's keys. Every key was put into all three maps together, so the get
    // calls below never return null. Row order follows HashMap iteration, not any sort.
    for (Map.Entry<String, Long> entry : name2Count.entrySet()) {
      String key = entry.getKey();
      long bytes = name2Bytes.get(key);
      long rawBytes = name2RawBytes.get(key);
      long count = entry.getValue();
      CurrentDiskUsageRowModel row = new CurrentDiskUsageRowModel(service, nameservice, groupBy,
                                    key, bytes, rawBytes, count, allowDiskUsageLink);
      reportData.add(row);
    }
    return reportData;
  }

  private void getDataForUsersAndGroups(Map<String, Long> name2Bytes, Map<String, Long> name2RawBytes,
                                        Map<String, Long> name2Count) {
    // Needs the summary-map constructor. With the directory-list constructor summaryMap is null
    // and this throws.
    Set<Map.Entry<UserGroupPair, Summary>> mapEntries = summaryMap.getSummary().entrySet();
    for (Map.Entry<UserGroupPair, Summary> entry : mapEntries) {
      // Several user/group pairs fold into one row, e.g. (alice, hadoop) 10 bytes and (alice,
      // hdfs) 5 bytes give alice 15 when grouping by user.
      String key = entry.getKey().getUser();
      if (ReportGroupBy.GROUP.equals(groupBy)) {
        key = entry.getKey().getGroup();
      }
      putValue(name2Bytes, key, entry.getValue().getBytes());
      putValue(name2RawBytes, key, entry.getValue().getRawBytes());
      putValue(name2Count, key, entry.getValue().getCount());
    }
  }

  private void getDataForDirectories(Map<String, Long> name2Bytes, Map<String, Long> name2RawBytes,
                                     Map<String, Long> name2Count) {
    // A path listed twice is summed into one row, not reported twice.
    for (FileSearchResult watchedDir : watchedDirectories) {
      String key = watchedDir.getPath();
      putValue(name2Bytes, key, watchedDir.getSize());
      putValue(name2RawBytes, key, watchedDir.getRawSize());
      putValue(name2Count, key, watchedDir.getFileCount());
    }
  }


  /**
   * Gets the report data in CSV format.
   * @return A CsvInMemoryGenerator containing the report data
   *          as a CSV
   */
  public CsvInMemoryGenerator getCSVData() {
    List<CurrentDiskUsageRowModel> reportData = getData();
    CsvInMemoryGenerator csv = new CsvInMemoryGenerator();
    // The first line names the service, plus the nameservice only when one was given. Then come a
    // header line and one line per row.
    csv.currentRow().addCell(service.getDisplayName());
    if (nameservice != null) {
      csv.currentRow().addCell(nameservice);
    }
    csv.addNewLine();
    csv.currentRow().addCell(I18n.t("label.name"))
        .addCell(I18n.t("label.bytes"))
        .addCell(I18n.t("label.rawBytes"))
        .addCell(I18n.t("label.fileCount"));
    csv.addNewLine();
    for (CurrentDiskUsageRowModel reportRow : reportData) {
      csv.currentRow().addCell(reportRow.getKey())
          .addCell(reportRow.getBytes())
          .addCell(reportRow.getRawBytes())
          .addCell(reportRow.getCount());
      csv.addNewLine();
    }

    return csv;
  }
}
