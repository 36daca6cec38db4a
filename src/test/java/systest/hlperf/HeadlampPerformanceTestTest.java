/*
 * Runs the performance tool's main entry on the small fsimage that TestImage builds, then checks
 * the text files that the tool writes into the working directory. The first test checks the
 * document counts and, with dumpAllFiles, one record per indexed entry. The second builds an
 * index, then runs again from that index alone. The third checks command-line parsing through
 * HeadlampPerfTestConfiguration without running the tool. The tests share the numberOfFiles file,
 * but each uses its own index and aggregates paths.
 */
package systest.hlperf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;

import joptsimple.OptionException;

import org.junit.Test;

public class HeadlampPerformanceTestTest {
  /**
   * Expected numberOfFiles contents for the test image: ten entries, none of them deleted.
   */
  private static final String COUNTS =
      "Number of docs (deleted + current): 10\nNumber of deleted docs: 0\n"
      + "Number of current docs: 10\n";

  @Test
  public void buildWritesCountsAndDumpOfTheImage() throws Exception {
    HeadlampPerformanceTest.main(new String[] {"--fsImagePath=" + TestImage.make(),
        "--indexDirPath=index-build", "--aggregateFilePath=aggregates-build",
        "--indexStats=true", "--dumpAllFiles=true"});

    assertEquals(COUNTS, TestImage.read("numberOfFiles"));
    String dump = TestImage.read("allFiles");
    // The dump opens with the root, whose file name is empty, and ends on the deleted count with
    // no trailing newline.
    assertTrue(dump.startsWith("Number of docs: 10\nPATH: /\nFILENAME: \nOWNER: hdfs\n"));
    assertTrue(dump.endsWith("Number of deleted docs: 0"));
    // A directory's SIZE, RAW_SIZE and FILECOUNT are totals over the files under it. Of alice's
    // two files, the analysts one has 6291456 bytes and 12582912 raw, which leaves 2000 and 2000
    // for the other.
    assertTrue(dump.contains("PATH: /user/alice\nFILENAME: alice\nOWNER: alice\n"
        + "GROUP: supergroup\nMODE: drwxr-x---\nDIRECTORY: true\nATIME: 4070908800000\n"
        + "MTIME: 1577836800000\nSIZE: 6293456\nRAW_SIZE: 12584912\nREPLICATION: 0\n"
        + "FILECOUNT: 2\nNS_QUOTA: 100\nDS_QUOTA: 1073741824\n"));
    // A file's RAW_SIZE is its SIZE times its REPLICATION: 8388608 × 3 = 25165824.
    assertTrue(dump.contains("PATH: /hbase/data/table1\nFILENAME: table1\nOWNER: hbase\n"
        + "GROUP: hbase\nMODE: -rw-------\nDIRECTORY: false\nATIME: 1577836800000\n"
        + "MTIME: 1577836800000\nSIZE: 8388608\nRAW_SIZE: 25165824\nREPLICATION: 3\n"));
  }

  @Test
  public void fromIndexCountsAnIndexThatExists() throws Exception {
    HeadlampPerformanceTest.main(new String[] {"--fsImagePath=" + TestImage.make(),
        "--indexDirPath=index-existing", "--aggregateFilePath=aggregates-existing"});
    // Removing the first run's counts means the assertion below can only pass on what the second
    // run writes.
    new File("numberOfFiles").delete();

    // No image exists at this path, so the counts must come from the index that the first run left
    // in index-existing.
    HeadlampPerformanceTest.main(new String[] {"--fsImagePath=missing",
        "--indexDirPath=index-existing", "--fromIndex=true"});

    assertEquals(COUNTS, TestImage.read("numberOfFiles"));
  }

  @Test
  public void optionsParseWithDefaultsAndABadOptionFailsTheParse() throws Exception {
    // Options that are not given keep their defaults: the fsimage path "fsimage", a RAM buffer of
    // 32 and an empty nameservice.
    HeadlampPerfTestConfiguration config = new HeadlampPerfTestConfiguration(
        new String[] {"--indexDirPath=idx", "--luceneMergeFactor=7", "--functional=true"});
    assertEquals("idx", config.getIndexFilePath());
    assertEquals("fsimage", config.getFsimageFilePath());
    assertEquals(Integer.valueOf(7), config.getLuceneMergeFactor());
    assertEquals(Integer.valueOf(32), config.getLuceneRAMBufferSize());
    assertTrue(config.isFunctionalTestEnabled());
    assertEquals("", config.getHdfsNameservice());

    // An option that the parser does not know makes the constructor throw joptsimple's
    // OptionException.
    assertThrows(OptionException.class,
        () -> new HeadlampPerfTestConfiguration(new String[] {"--noSuchOption=1"}));
  }
}
