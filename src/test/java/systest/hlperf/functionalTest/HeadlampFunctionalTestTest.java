/*
 * Runs the tool in functional mode on the test image. It checks the paths that each query wrote,
 * in their order, along with the user/group totals and one full file-search record.
 */
package systest.hlperf.functionalTest;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static systest.hlperf.TestImage.paths;

import java.util.Collections;

import org.junit.Test;

import systest.hlperf.HeadlampPerformanceTest;
import systest.hlperf.TestImage;

public class HeadlampFunctionalTestTest {

  @Test
  public void functionalQueriesAnswerFromTheIndex() throws Exception {
    HeadlampPerformanceTest.main(new String[] {"--fsImagePath=" + TestImage.make(),
        "--indexDirPath=index-functional", "--aggregateFilePath=aggregates-functional",
        "--functional=true"});

    // Only /user/alice has a quota; the dump test shows NS_QUOTA 100 and DS_QUOTA 1073741824 for
    // it.
    assertEquals(asList("/user/alice"), paths("files-with-quotas"));
    assertTrue(TestImage.read("userGroup").contains(
        "User: alice\nGroup: analysts\nBytes: 6291456\nRaw Bytes: 12582912\nCount: 1\n"));
    // hbase's two files add up to 8388608 + 42 = 8388650 bytes and 25165824 + 126 = 25165950 raw
    // bytes.
    assertTrue(TestImage.read("userGroup").contains(
        "User: hbase\nGroup: hbase\nBytes: 8388650\nRaw Bytes: 25165950\nCount: 2\n"));
    // /hbase/data/table1 has mode -rw-------, which lets only its owner hbase read it, and it is
    // absent from this list.
    assertEquals(asList("/hbase", "/hbase/hbase.id", "/user", "/user/alice",
        "/user/alice/big.dat", "/user/alice/notes.txt"), paths("userAccess"));
    assertEquals(asList("/hbase/hbase.id"), paths("fileSearch"));
    assertEquals(asList("/hbase/data/table1", "/user/alice/big.dat"), paths("largeFiles"));
    // No entry of the image matches the large-directory query, so its file holds no paths.
    assertEquals(Collections.emptyList(), paths("largeDirs"));
    assertEquals(asList("/hbase/data/table1", "/hbase/hbase.id"), paths("ownedByUser"));
    assertEquals(asList("/user/alice/notes.txt"), paths("ownedByGroup"));
    assertEquals(asList("/hbase/data"), paths("nonRecentDirs"));
    assertEquals(asList("/hbase/data/table1", "/user/alice/notes.txt"), paths("nonRecentFiles"));
    assertEquals(asList("/hbase", "/hbase/hbase.id"), paths("basic"));
    assertEquals(asList("/user/alice/big.dat", "/user/alice/notes.txt"),
        paths("underReplicatedFiles"));
    assertEquals(Collections.emptyList(), paths("overpopulatedDirs"));
    // A plain file's record shows quotas of 0, a File Count of 1, and a Raw Size of 42 bytes × 3 =
    // 126.
    assertTrue(TestImage.read("fileSearch").contains("Path: /hbase/hbase.id\nNS quota: 0\n"
        + "DS quota: 0\nGroup: hbase\nOwner: hbase\nMode: -rw-r--r--\n"
        + "Access Time: 4070908800000\nModification Time: 1577836800000\nSize: 42\n"
        + "Raw Size: 126\nFile Count: 1\n"));
  }
}
