/*
 * Checks that CurrentDiskUsage, grouped by user, folds the summaries of every group a user appears
 * with into one CSV row, under a line with the service's display name and the nameservice.
 */
package systest.hlperf.functionalTest;

import static org.junit.Assert.assertEquals;

import com.cloudera.cmf.model.DbService;
import com.cloudera.headlamp.api.Summary;
import com.cloudera.headlamp.api.SummaryMap;
import com.cloudera.headlamp.api.UserGroupPair;
import com.cloudera.reports.ReportGroupBy;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.mockito.Mockito;

public class CurrentDiskUsageTest {

  @Test
  public void csvFoldsThePairsOfOneUserIntoOneRow() {
    DbService service = Mockito.mock(DbService.class);
    Mockito.when(service.getDisplayName()).thenReturn("HDFS-1");
    Map<UserGroupPair, Summary> pairs = new HashMap<>();
    pairs.put(new UserGroupPair("alice", "hadoop"), new Summary(10, 30, 1));
    pairs.put(new UserGroupPair("alice", "hdfs"), new Summary(5, 10, 2));

    String csv = new CurrentDiskUsage(service, "ns1", new SummaryMap(pairs), ReportGroupBy.USER)
        .getCSVData().toString();

    // Row totals: 10 + 5 = 15 bytes, 30 + 10 = 40 raw bytes, 1 + 2 = 3 files.
    assertEquals("HDFS-1,ns1\nName,Bytes,Raw Bytes,File Count\nalice,15,40,3\n", csv);
  }
}
