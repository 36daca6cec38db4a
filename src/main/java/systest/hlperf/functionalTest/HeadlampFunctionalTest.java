/*
 * Runs a fixed sequence of Headlamp searches and reports against index and aggregate files named
 * by a HeadlampPerfTestConfiguration. The constructor sets everything up. When both the database
 * flag and the MySQL flag are set, it starts Hibernate and upgrades the schema; otherwise it uses
 * a Mockito mock EntityManagerFactory. It then builds a HeadlampServiceImpl over that factory and
 * a mocked NameNodeAccessor, and wraps the service in Queries. runQueries sends each canned query
 * through Queries under a label. The watched-directory and disk-usage steps run only in database
 * mode, with the root directory added to the watch list before any query.
 */
package systest.hlperf.functionalTest;

import com.cloudera.enterprise.CommonMain;
import com.cloudera.enterprise.dbutil.DbType;
import com.cloudera.enterprise.dbutil.DbUtil;
import com.cloudera.enterprise.dbutil.SchemaVersionInfo;
import com.cloudera.headlamp.HeadlampServiceImpl;
import com.cloudera.headlamp.NameNodeAccessor;
import com.cloudera.headlamp.api.HeadlampOperationException;
import com.cloudera.headlamp.api.QuotaSearchType;
import com.cloudera.reports.ReportGroupBy;
import com.cloudera.server.web.headlamp.hdfs.FileSearchModel;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Range;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManagerFactory;
import javax.persistence.PersistenceException;

import org.apache.thrift.TException;
import org.mockito.Mockito;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import systest.hlperf.HeadlampPerfTestConfiguration;

public class HeadlampFunctionalTest {

  private static final Logger LOG = LoggerFactory.getLogger(HeadlampFunctionalTest.class);

  /**
   * Static, so it is shared by all instances and replaced by each setupDatabase call.
   */
  private static CommonMain commonMain;
  private HeadlampPerfTestConfiguration config;
  private EntityManagerFactory entityManagerFactory;
  private HeadlampServiceImpl searchService;
  private Queries queries;
  /**
   * Mockito mock handed to the search service as its NameNodeAccessor.
   */
  private NameNodeAccessor accessor = Mockito.mock(NameNodeAccessor.class);
  /**
   * Version tables chosen by schema version range in configureRmanDbSchema.
   */
  private static final String RMAN_SCHEMA_VERSION_TABLE = "RMAN_SCHEMA_VERSION";
  private static final String RESMANAGER_SCHEMA_VERSION_TABLE = "RESMANAGER_SCHEMA_VERSION";
  /**
   * Static, yet assigned from the configuration in every constructor call and read later during
   * the schema upgrade.
   */
  private static String SCHEMA_DIR;
  private static final String SERVICE_NAME = "";


  public HeadlampFunctionalTest(HeadlampPerfTestConfiguration config) {
    this.config = config;
    // Must be set before setupDatabase, which reads it through configureRmanDbSchema.
    SCHEMA_DIR = config.getSchemaDirPath();
    if( this.config.isDatabaseEnabled() && this.config.isMysqlInstalled() ) {
      setupDatabase();
    } else {
      // A mocked factory still lets HeadlampServiceImpl be constructed when no database is used.
      entityManagerFactory = Mockito.mock( EntityManagerFactory.class);
    }
    createAndConfigureSearchService();
    // Exceptions from building Queries are printed and swallowed, so the constructor still
    // returns.
    try {
      queries = new Queries(config, searchService);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  public void runQueries() {
    // A single try block covers every query, so the first exception is printed and all later
    // queries are skipped.
    try {
      if(config.isDatabaseEnabled() && config.isMysqlInstalled()) {
        // Registers "/" as watched ahead of the watched-directory and disk-usage queries at the
        // end, which sit behind the same guard.
        addDirectoriesToWatch();
      }
      runFilesWithQuotasQuery();
      runUserGroupPairSummaryQuery();
      runAccessSearchQuery();
      runPathSearch();
      runLargeFilesQuery();
      runLargeDirectoriesQuery();
      runOwnedByUserQuery();
      runOwnedByGroupQuery();
      runNonRecentDirectoriesQuery();
      runNonRecentFiles();
      runFileSearchQuery();
      runUnderReplicatedFilesQuery();
      runOverpopulatedDirectoriesQuery();
      if(config.isDatabaseEnabled() && config.isMysqlInstalled()) {
        runWatchedDirectoriesQuery();
        runCurrentDiskUsageByUser();
        runCurrentDiskUsageByGroup();
        runCurrentDiskUsageByDirectory();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void runCurrentDiskUsageByDirectory() throws TException {
    queries.runGetCurrentDiskUsage("currentDiskbyDir", ReportGroupBy.DIRECTORY);
  }

  private void runCurrentDiskUsageByGroup() throws TException {
    queries.runGetCurrentDiskUsage("currentDiskbyGroup", ReportGroupBy.GROUP);
  }

  private void runCurrentDiskUsageByUser() throws TException {
    queries.runGetCurrentDiskUsage("currentDiskbyUser", ReportGroupBy.USER);
  }

  private void runWatchedDirectoriesQuery() {
    queries.runWatchedDirectoriesQuery("watchedDirs");
  }

  private void runOverpopulatedDirectoriesQuery() throws TException, IOException {
    queries.runDirectoryUsageQuery("overpopulatedDirs",
        FileSearchModel.QueryId.OVERPOPULATED_DIRS.name(), null);
  }

  private void runUnderReplicatedFilesQuery() throws TException, IOException {
    queries.runDirectoryUsageQuery("underReplicatedFiles",
        FileSearchModel.QueryId.UNDER_REPLICATED_FILES.name(), null);
  }

  private void runFileSearchQuery() throws TException, IOException {
    queries.runDirectoryUsageQuery("basic", FileSearchModel.QueryId.BASIC.name(), "hbas");
  }

  private void runNonRecentFiles() throws TException, IOException {
    // 86400000 ms is 24 * 3600 * 1000, one day.
    queries.runDirectoryUsageQuery("nonRecentFiles", FileSearchModel.QueryId.LARGEST_NON_RECENT_FILES.name(), "86400000");
  }

  private void runNonRecentDirectoriesQuery() throws TException, IOException{
    queries.runDirectoryUsageQuery("nonRecentDirs",FileSearchModel.QueryId.LARGEST_NON_RECENT_DIRS.name(), "86400000");
  }

  private void runOwnedByGroupQuery() throws TException, IOException{
    queries.runDirectoryUsageQuery("ownedByGroup",FileSearchModel.QueryId.OWNED_BY_GROUP.name(), "supergroup");
  }

  private void runOwnedByUserQuery() throws TException, IOException{
    queries.runDirectoryUsageQuery("ownedByUser",FileSearchModel.QueryId.OWNED_BY_USER.name(), "hbase");
  }

  private void runLargeDirectoriesQuery() throws TException, IOException {
    // 1073741824 is 1024 * 1024 * 1024 bytes.
    queries.runDirectoryUsageQuery("largeDirs",FileSearchModel.QueryId.LARGE_DIRS.name(), "1073741824");
  }

  private void runLargeFilesQuery() throws TException, IOException {
    queries.runDirectoryUsageQuery("largeFiles",FileSearchModel.QueryId.LARGE_FILES.name(), null);
  }

  private void runPathSearch() throws HeadlampOperationException {
    queries.runFileSearch("fileSearch", "/hbase/hbase.id");
  }

  private void runAccessSearchQuery() throws HeadlampOperationException {
    queries.runAccessSearchQuery("userAccess", "supergroup", "/");
  }

  private void runUserGroupPairSummaryQuery() throws TException {
    queries.runUserGroupPairSummary("userGroup");
  }

  private void runFilesWithQuotasQuery() throws HeadlampOperationException {
    queries.runFilesWithQuotasQuery("files-with-quotas", QuotaSearchType.ALL, "");
  }

  private void setupDatabase(){
    commonMain = new CommonMain();
    commonMain.disableEhCacheAutoupdate();
    LOG.info("Starting EntityManagerFactory configuration.");
    // The factory has to exist before the schema step, which reads the database type from it.
    configureEntityManagerFactory();
    LOG.info("EntityManagerFactory configuration has been finished.");
    LOG.info("Starting Database Schema configuration.");
    configureRmanDbSchema();
    LOG.info("Database Schema configuration has been finished.");
  }

  private void configureEntityManagerFactory() {
    File file = new File(config.getDbPropertiesPath());
    // Splits the properties path into its directory and file name for setupHibernate, and forces
    // READ_COMMITTED isolation, passed as the string form of the JDBC constant.
    entityManagerFactory = commonMain.setupHibernate("headlamp", "com.cloudera.headlamp", null, file.getParent(),
        file.getName(), ImmutableMap.of("hibernate.connection.isolation",
            String.valueOf(Connection.TRANSACTION_READ_COMMITTED)));
  }

  private void configureRmanDbSchema() {
    // Upgrade the database schema.
    try {
      // If the schema version cannot be read, the PersistenceException ends the JVM with status 1.
      DbType dbType = DbType.getDatabaseType(entityManagerFactory);
      // When the database handler does not support schema versions, the upgrade is skipped
      // entirely.
      if (dbType.getDbHandler().supportsSchemaVersions()) {
        try {
          // Versions 0 and 1 are tracked in RESMANAGER_SCHEMA_VERSION, and anything above 1 in
          // RMAN_SCHEMA_VERSION.
          SchemaVersionInfo tableInfo = SchemaVersionInfo.builder()
              .add(Range.closed(0, 1), RESMANAGER_SCHEMA_VERSION_TABLE)
              .add(Range.greaterThan(1), RMAN_SCHEMA_VERSION_TABLE)
              .build();
          DbUtil.upgradeSchemaInternal(entityManagerFactory, tableInfo,
              SCHEMA_DIR,
              SERVICE_NAME);
        } catch (Exception e) {
          LOG.error("Unable to upgrade schema to latest version.", e);
          // Any upgrade failure exits the process, so no query runs after a failed upgrade.
          System.exit(1);
        }
      }
    } catch (PersistenceException e) {
      LOG.error("Unable to access schema version in database", e);
      System.exit(1);
    }
  }

  private void createAndConfigureSearchService() {
    try {
      // Failures are logged and printed but not rethrown, so the constructor goes on to build
      // Queries.
      searchService = new HeadlampServiceImpl(entityManagerFactory, accessor);
      // Loads the index and aggregates files whose paths come from the configuration.
      searchService.setData(new File(config.getIndexFilePath()), new File(config.getAggregatesFilePath()), false);
    } catch (Exception e) {
      LOG.error("Unable to configure Search Service: " + e);
      e.printStackTrace();
    }
  }

  private void addDirectoriesToWatch() {
    List<String> directoriesToAdd = new ArrayList<String>();
    directoriesToAdd.add("/");
    try {
      // A TException is printed and swallowed, so runQueries continues with the remaining queries.
      queries.addWatchedDirs(directoriesToAdd);
    } catch (TException e) {
      e.printStackTrace();
    }
  }
}
