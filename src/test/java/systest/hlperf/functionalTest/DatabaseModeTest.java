/*
 * Runs the tool twice with the functional and database modes on. After each run it checks that the
 * root is the only watched directory and that the per-directory, per-user and per-group disk usage
 * files hold the image's totals.
 */
package systest.hlperf.functionalTest;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static systest.hlperf.TestImage.paths;
import static systest.hlperf.TestImage.read;

import java.io.File;

import org.junit.Test;

import systest.hlperf.HeadlampPerformanceTest;
import systest.hlperf.TestImage;

/**
 * Needs the MariaDB that stubs/start-mariadb.sh sets up.
 */
public class DatabaseModeTest {
  /**
   * The database properties and the schema scripts are read from stubs/db under the basedir system
   * property.
   */
  private static final File STUBS = new File(System.getProperty("basedir"), "stubs/db");

  @Test
  public void watchedRootAndCurrentDiskUsageOnTwoRuns() throws Exception {
    String[] args = {"--fsImagePath=" + TestImage.make(), "--indexDirPath=index-db",
        "--aggregateFilePath=aggregates-db", "--functional=true", "--database=true",
        "--mysqlExist=true", "--dbPropertiesPath=" + new File(STUBS, "db.properties"),
        "--schemaDirPath=" + new File(STUBS, "schema")};
    // The second run finds the schema up to date; running its script again would end the JVM.
    for (int run = 0; run < 2; run++) {
      // Deleting watchedDirs first makes each run's assertions read only that run's output.
      new File("watchedDirs").delete();
      HeadlampPerformanceTest.main(args);

      // The second run still lists "/" once, so watching it a second time adds no duplicate.
      assertEquals(asList("/"), paths("watchedDirs"));
      // The root totals are /user/alice's 6293456 bytes plus hbase's 8388650: 14682106 bytes
      // across 4 files.
      assertTrue(read("watchedDirs").contains("Size: 14682106\nRaw Size: 37750862\n"
          + "File Count: 4\n"));
      assertEquals("Key: /\nBytes: 14682106\nRaw Bytes: 37750862\nCount: 4\n\n",
          read("currentDiskbyDir"));
      assertTrue(read("currentDiskbyUser").contains(
          "Key: alice\nBytes: 6293456\nRaw Bytes: 12584912\nCount: 2\n"));
      assertTrue(read("currentDiskbyGroup").contains(
          "Key: supergroup\nBytes: 2000\nRaw Bytes: 2000\nCount: 1\n"));
      // Splitting on "Key: " leaves one more piece than there are keys, so this asserts exactly
      // three groups.
      assertEquals(3, read("currentDiskbyGroup").split("Key: ").length - 1);
    }
  }
}
