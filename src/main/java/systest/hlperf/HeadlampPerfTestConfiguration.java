/*
 * Turns the performance test's command-line arguments into a set of typed settings. The
 * constructor passes the arguments to parseArgs. parseArgs registers one option per key in
 * Constants on the shared parser, parses the arguments and copies every resulting value into
 * config under the same key. The getters then read config by those keys, so each key serves as the
 * option name, the storage key and the lookup key. Settings are written only during construction,
 * and no method shown changes them afterwards.
 */
package systest.hlperf;

import com.google.common.collect.Maps;

import joptsimple.OptionException;
import joptsimple.OptionParser;
import joptsimple.OptionSet;
import joptsimple.OptionSpec;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.MapConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds one parsed run's settings. Build it once from the program's arguments, then read it
 * through the getters.
 */
public class HeadlampPerfTestConfiguration {
  /**
   * Starts empty. If args is null, it stays empty: the String getters then return null, and the
   * Integer and Boolean getters throw NoSuchElementException.
   */
  private final Configuration config = new MapConfiguration(Maps.newHashMap());
  /**
   * Static, so every instance registers its options on this same parser rather than on a fresh
   * one.
   */
  private static final OptionParser parser = new OptionParser();
  private static final Logger LOG = LoggerFactory.getLogger(HeadlampPerfTestConfiguration.class);

  /**
   * A null args skips parsing completely. Any failure in parseArgs escapes the constructor, so no
   * partly filled object is ever returned.
   */
  public HeadlampPerfTestConfiguration(String[] args) throws Exception {

    if(args != null) {
      parseArgs(args);
    }

  }

  /**
   * Each string is both a command-line option name and a config key, so renaming one changes the
   * flag users must type. The fields are private but still readable by the enclosing class,
   * because the class is nested.
   */
  public static class Constants {
    private static final String INDEX_STATS = "indexStats";
    private static final String FROM_INDEX = "fromIndex";
    private static final String FUNCTIONAL = "functional";
    private static final String FS_IMAGE_PATH = "fsImagePath";
    private static final String INDEX_DIR_PATH = "indexDirPath";
    private static final String AGGREGATE_FILE_PATH = "aggregateFilePath";
    private static final String INDEX_WRITER_THREAD_NUM = "indexWriterNumThreads";
    private static final String INDEX_WRITER_MAX_QUEUE_SIZE = "indexWriterMaxQueueSize";
    private static final String LUCENE_RAM_BUFFER_SIZE = "luceneRamBufferSize";
    private static final String LUCENE_MERGE_FACTOR = "luceneMergeFactor";
    private static final String HDFS_NAME = "hdfsName";
    private static final String HDFS_NAMESERVICE = "nameservice";

    // Database config
    private static final String USE_DATABASE = "database";
    private static final String MYSQL_EXIST = "mysqlExist";
    private static final String HOME_DIR = "homeDir";
    private static final String DB_PROPERTIES_PATH = "dbPropertiesPath";
    private static final String SCHEMA_DIR = "schemaDirPath";

    private static final String DUMP_ALL_FILES = "dumpAllFiles";
  }

  /**
   * Every option takes an optional argument and has a default, so an option left off the command
   * line still produces a value. All of the declarations must come before parser.parse, because
   * the parser only recognises options that were registered beforehand.
   */
  private void parseArgs(String[] args) throws Exception {
    // Fs image path
    OptionSpec<String> fsImageFilePathOptionSpec =
      parser.accepts(Constants.FS_IMAGE_PATH, "Path of the fsimage file.")
      .withOptionalArg().ofType(String.class).defaultsTo("fsimage");

    // Index path
    OptionSpec<String> indexDirPathOptionSpec =
      parser.accepts(Constants.INDEX_DIR_PATH, "Path of the index dir.")
          .withOptionalArg().ofType(String.class).defaultsTo("index");

    // Aggregate file path
    OptionSpec<String> aggregateFilePathOptionSpec =
      parser.accepts(Constants.AGGREGATE_FILE_PATH, "Path of the aggregate file.")
          .withOptionalArg().ofType(String.class).defaultsTo("aggregate");

    // Index writer number of threads:
    OptionSpec<Integer> indexWriterNumThreadsOptionSpec =
      parser.accepts(Constants.INDEX_WRITER_THREAD_NUM, "Number of index writer threads.")
          .withOptionalArg().ofType(Integer.class).defaultsTo(2);

    // Index writer max queue size
    OptionSpec<Integer> indexWriterMaxQueueSizeOptionSpec =
        parser.accepts(Constants.INDEX_WRITER_MAX_QUEUE_SIZE, "Max queue size of index writer.")
            .withOptionalArg().ofType(Integer.class).defaultsTo(4);

    // Lucene ram buffer size
    OptionSpec<Integer> luceneRamBufferSizeOptionSpec=
        parser.accepts(Constants.LUCENE_RAM_BUFFER_SIZE, "Lucene ram buffer size.")
            .withOptionalArg().ofType(Integer.class).defaultsTo(32);

    // Lucene merge factor
    OptionSpec<Integer> luceneMergeFactorOptionSpec=
        parser.accepts(Constants.LUCENE_MERGE_FACTOR, "Lucene merge factor.")
            .withOptionalArg().ofType(Integer.class).defaultsTo(100);

    // Run statistics
    OptionSpec<Boolean> runIndexStatOptionSpec =
        parser.accepts(Constants.INDEX_STATS, "Run index statistics")
            .withOptionalArg().ofType(Boolean.class).defaultsTo(false);

    // Set HDFS name
    OptionSpec<String> hdfsNameOptionSpec =
        parser.accepts(Constants.HDFS_NAME, "HDFS Name")
            .withOptionalArg().ofType(String.class).defaultsTo("hdfs-1");

    // Set HDFS Nameservice
    OptionSpec<String> nameserviceOptionSpec =
        parser.accepts(Constants.HDFS_NAMESERVICE, "HDFS Nameservice")
            .withOptionalArg().ofType(String.class).defaultsTo("");

    // Use database settings
    OptionSpec<Boolean> useDatabaseOptionSpec =
        parser.accepts(Constants.USE_DATABASE, "Database is ready to use")
        .withOptionalArg().ofType(Boolean.class).defaultsTo(false);

    // Whether MySQL is present
    OptionSpec<Boolean> mysqlExistOptionSpec =
        parser.accepts(Constants.MYSQL_EXIST, "Mysql found")
            .withOptionalArg().ofType(Boolean.class).defaultsTo(false);

    // Home directory
    OptionSpec<String> homeDirOptionSpec =
        parser.accepts(Constants.HOME_DIR, "Home Directory")
            .withOptionalArg().ofType(String.class).defaultsTo("");

    // db.properties path
    OptionSpec<String> dbPropertiesOptionSpec =
        parser.accepts(Constants.DB_PROPERTIES_PATH, "db.properties file path")
            .withOptionalArg().ofType(String.class).defaultsTo("");

    // Schema directory
    OptionSpec<String> schemaDirPathOptionSpec =
        parser.accepts(Constants.SCHEMA_DIR, "Schema Directory Path")
            .withOptionalArg().ofType(String.class).defaultsTo("");

    // From index
    OptionSpec<Boolean> fromIndexOptionSpec = parser.accepts(Constants.FROM_INDEX, "Run the tool on an index already exists")
        .withOptionalArg().ofType(Boolean.class).defaultsTo(false);

    // Functional testing
    OptionSpec<Boolean> functionalOptionSpec = parser.accepts(Constants.FUNCTIONAL, "Run functional testing")
        .withOptionalArg().ofType(Boolean.class).defaultsTo(false);

    // Has the same shape as the Boolean options above it: optional argument, default false.
    OptionSpec<Boolean> dumpAllFilesOptionSpec = parser.accepts(Constants.DUMP_ALL_FILES, "Dump out all files")
        .withOptionalArg().ofType(Boolean.class).defaultsTo(false);

    try {
      // An unrecognised option name, or an argument that cannot be converted to the declared type
      // (for example a non-number given to an Integer option), raises OptionException here.
      OptionSet options = parser.parse( args );

      // valueOf returns the user's value or, if the option was left out, the default. Example:
      // with no --fsImagePath, this stores "fsimage".
      config.setProperty(Constants.FS_IMAGE_PATH, options.valueOf(fsImageFilePathOptionSpec));
      config.setProperty(Constants.INDEX_DIR_PATH, options.valueOf(indexDirPathOptionSpec));
      config.setProperty(Constants.AGGREGATE_FILE_PATH, options.valueOf(aggregateFilePathOptionSpec));
      // The value is stored as an Integer. Example: "--indexWriterNumThreads 8" stores 8, and
      // leaving the option out stores 2.
      config.setProperty(Constants.INDEX_WRITER_THREAD_NUM, options.valueOf(indexWriterNumThreadsOptionSpec));
      config.setProperty(Constants.INDEX_WRITER_MAX_QUEUE_SIZE, options.valueOf(indexWriterMaxQueueSizeOptionSpec));
      config.setProperty(Constants.LUCENE_RAM_BUFFER_SIZE, options.valueOf(luceneRamBufferSizeOptionSpec));
      config.setProperty(Constants.LUCENE_MERGE_FACTOR, options.valueOf(luceneMergeFactorOptionSpec));
      // The value is stored as a Boolean and defaults to false when the option is left out.
      config.setProperty(Constants.INDEX_STATS, options.valueOf(runIndexStatOptionSpec));
      config.setProperty(Constants.HDFS_NAME, options.valueOf(hdfsNameOptionSpec));
      config.setProperty(Constants.HDFS_NAMESERVICE, options.valueOf(nameserviceOptionSpec));
      config.setProperty(Constants.USE_DATABASE, options.valueOf(useDatabaseOptionSpec));
      config.setProperty(Constants.MYSQL_EXIST, options.valueOf(mysqlExistOptionSpec));
      config.setProperty(Constants.HOME_DIR, options.valueOf(homeDirOptionSpec));
      config.setProperty(Constants.DB_PROPERTIES_PATH, options.valueOf(dbPropertiesOptionSpec));
      config.setProperty(Constants.SCHEMA_DIR, options.valueOf(schemaDirPathOptionSpec));
      config.setProperty(Constants.FROM_INDEX, options.valueOf(fromIndexOptionSpec));
      config.setProperty(Constants.FUNCTIONAL, options.valueOf(functionalOptionSpec));
      config.setProperty(Constants.DUMP_ALL_FILES, options.valueOf(dumpAllFilesOptionSpec));

    } catch (OptionException optEx) {
      // The exception is logged and rethrown, so the constructor fails at the real cause.
      LOG.error("Error parsing arguments", optEx);
      throw optEx;
    }

  }

  /**
   * Each getter returns the value stored under its key by parseArgs. A String option is returned
   * exactly as typed, or as its default.
   */
  public String getFsimageFilePath() {
    return config.getString(Constants.FS_IMAGE_PATH);
  }

  public String getIndexFilePath() {
    return config.getString(Constants.INDEX_DIR_PATH);
  }

  public String getAggregatesFilePath() {
    return config.getString(Constants.AGGREGATE_FILE_PATH);
  }

  /**
   * getInt unboxes the stored Integer and the method boxes it again as Integer. Example: with no
   * option given, this returns 2.
   */
  public Integer getIndexWriterThreadNum() {
    return config.getInt(Constants.INDEX_WRITER_THREAD_NUM);
  }

  /**
   * Defaults to 4 when the option is left out.
   */
  public Integer getIndexWriterMaxQueueSize() {
    return config.getInt(Constants.INDEX_WRITER_MAX_QUEUE_SIZE);
  }

  /**
   * Defaults to 32 when the option is left out. The value is passed through unchanged, with no
   * unit conversion.
   */
  public Integer getLuceneRAMBufferSize() {
    return config.getInt(Constants.LUCENE_RAM_BUFFER_SIZE);
  }

  /**
   * Defaults to 100 when the option is left out.
   */
  public Integer getLuceneMergeFactor() {
    return config.getInt(Constants.LUCENE_MERGE_FACTOR);
  }

  /**
   * Returns a primitive boolean, unlike the other flag getters, which return Boolean. Callers can
   * therefore test it directly without a null check.
   */
  public boolean isIndexStatsEnabled() {
    return config.getBoolean(Constants.INDEX_STATS);
  }

  /**
   * Defaults to "hdfs-1" when the option is left out.
   */
  public String getHdfsName() {
    return config.getString(Constants.HDFS_NAME);
  }

  public String getHdfsNameservice() {
    return config.getString(Constants.HDFS_NAMESERVICE);
  }

  /**
   * getBoolean throws NoSuchElementException when the key is missing, for example when args was
   * null.
   */
  public Boolean isDatabaseEnabled() {
    return config.getBoolean(Constants.USE_DATABASE);
  }

  /**
   * Reads the value parsed for the mysqlExist option, false by default. Nothing here checks
   * whether MySQL is actually present.
   */
  public Boolean isMysqlInstalled() {
    return config.getBoolean(Constants.MYSQL_EXIST);
  }

  public String getHomeDir() {
    return config.getString(Constants.HOME_DIR);
  }

  public String getDbPropertiesPath() {
    return config.getString(Constants.DB_PROPERTIES_PATH);
  }

  public String getSchemaDirPath() {
    return config.getString(Constants.SCHEMA_DIR);
  }

  /**
   * When the option is absent the value stays at its default, false.
   */
  public Boolean isRunFromIndexEnabled() {
    return config.getBoolean(Constants.FROM_INDEX);
  }

  public Boolean isFunctionalTestEnabled() {
    return config.getBoolean(Constants.FUNCTIONAL);
  }

  /**
   * Reads the value parsed from dumpAllFiles, which is registered separately from the other flags
   * but stored and read in the same way.
   */
  public Boolean isDumpAllFilesEnabled() {
    return config.getBoolean(Constants.DUMP_ALL_FILES);
  }
}
