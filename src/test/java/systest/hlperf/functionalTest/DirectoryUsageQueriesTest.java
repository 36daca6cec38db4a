/*
 * Checks how DirectoryUsageQueries turns a query id and a size text into query terms. A text that
 * does not parse, or a null one, falls back to the query's default lower bound. An unknown id
 * throws IllegalArgumentException.
 */
package systest.hlperf.functionalTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.cloudera.headlamp.api.QueryTerm;

import org.junit.Test;

public class DirectoryUsageQueriesTest {
  private final DirectoryUsageQueries queries = new DirectoryUsageQueries();

  @Test
  public void sizeBoundsTakeTheDefaultOrTheParsedValue() {
    QueryTerm byDefault = queries.getDirectoryUsageQuery("LARGE_DIRS", "not a number").get(0);
    // The LARGE_DIRS default is 10 × 1024³ = 10737418240 bytes, taken as an exclusive lower bound
    // with no upper bound.
    assertEquals(Long.valueOf(10L * 1024 * 1024 * 1024), byDefault.minValue);
    assertFalse(byDefault.minInclusive);
    assertNull(byDefault.maxValue);
    assertEquals(Long.valueOf(1234), queries.getDirectoryUsageQuery("LARGE_FILES", "1234").get(0)
        .minValue);
    // A null text also takes the default, which for OVERPOPULATED_DIRS is 1000.
    assertEquals(Long.valueOf(1000), queries.getDirectoryUsageQuery("OVERPOPULATED_DIRS", null)
        .get(0).minValue);
  }

  @Test(expected = IllegalArgumentException.class)
  public void unknownQueryIdIsRejected() {
    queries.getDirectoryUsageQuery("NO_SUCH_QUERY", null);
  }
}
