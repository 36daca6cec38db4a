package systest.hlperf;

import com.cloudera.cmf.cdhclient.CdhExecutor;
import com.cloudera.cmf.cdhclient.CdhVersion;
import com.cloudera.headlamp.HeadlampConfiguration;
import com.cloudera.headlamp.IndexBuilderCDH;
import com.cloudera.headlamp.PostIndexBuildHooksConfig;
import com.google.common.base.Stopwatch;
import com.google.common.collect.Maps;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.cli.ParseException;
import org.apache.commons.configuration.MapConfiguration;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Fieldable;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.store.FSDirectory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import systest.hlperf.functionalTest.HeadlampFunctionalTest;

/**
 * Command-line driver. It optionally builds a Lucene index from an fsimage, records document
 * counts, and optionally runs index statistics and functional queries.
 */
public class HeadlampPerformanceTest {
  private static final Logger LOG = LoggerFactory.getLogger(HeadlampPerformanceTest.class);
  /**
   * Static so the static main can check flags. Each new instance replaces it.
   */
  private static HeadlampPerfTestConfiguration config;
  private CdhExecutor executor = null;


  public HeadlampPerformanceTest(String[] args) throws Exception {


    // Parse args
    config = new HeadlampPerfTestConfiguration(args);

  }

  /**
   * The steps run in this order: build (unless fromIndex), count files, statistics, functional
   * test. The count and statistics steps read the index directory, so it must already exist when
   * fromIndex is true.
   */
  public static void main(String[] args) throws Exception {
    HeadlampPerformanceTest perfTest = new HeadlampPerformanceTest(args);

    // Log options
    perfTest.logOptions();

    // Build index
    perfTest.runMeasurement();

    // Building function has been finished, write out the number of files
    perfTest.writeOutFileNumber();

    // Statistics about the index
    if(config.isIndexStatsEnabled() || config.isDumpAllFilesEnabled()) {
      // Runs if either flag is set. createStatistics then checks each flag again to decide which
      // parts to produce.
      perfTest.runStatistics();
    }


    if(config.isFunctionalTestEnabled()) {
      perfTest.runFunctionalTest();
    }

  }

  /**
   * When fromIndex is true, neither the executor nor the index is built, and executor stays null.
   */
  public void runMeasurement() {
    if(!config.isRunFromIndexEnabled()) {
      LOG.info("Starting the executor creation.");
      createExecutor();
      LOG.info("Executor creation has been finished.");


      /** Creating Index **/
      LOG.info("Index creation starting.");
      // buildIndex uses the executor field, so createExecutor must run first.
      buildIndex();
    }
  }

  public void runStatistics() {
    // Create Statistics
    LOG.info("Starting statistics creation.");
    Stopwatch stopwatch = Stopwatch.createStarted();
    createStatistics();
    long measuredTime = stopwatch.elapsed(TimeUnit.MILLISECONDS);
    LOG.info("Create statistics time (ms) : " + measuredTime);
  }

  public void runFunctionalTest() {
    // Run functional test(s)
    HeadlampFunctionalTest funcTest = setupFunctionalTest(config);
    LOG.info("Starting functional testing.");
    funcTest.runQueries();
    LOG.info("Functional testing has been finished.");
  }

  /**
   * Build & Serialize the index.
   */
  public void buildIndex() {
    IndexBuilderCDH indexBuilderCDH = getIndexBuilder();

    Stopwatch stopwatch = Stopwatch.createStarted();
    try {
      indexBuilderCDH.buildIndex();
    } catch (Exception e) {
      // Checked exceptions from the builder are wrapped, so a build failure ends main before the
      // later steps run.
      throw new RuntimeException(e);
    }
    long measuredTime = stopwatch.elapsed(TimeUnit.MILLISECONDS);
    // Measures only buildIndex(), not the builder construction in getIndexBuilder().
    LOG.info("Indexing time: " + measuredTime);
  }

  private void createExecutor() {
    // The home directory defaults to "" when the homeDir option is not given.
    String[] args = new String[] {"--mgmt-home", config.getHomeDir()};
    try {
      HeadlampConfiguration headlampConf = new HeadlampConfiguration(args);
      MapConfiguration hadoopConf = headlampConf.getExecutorFactory().createConfig(false);
      // If HeadlampConfiguration rejects the args, the error is only logged and executor stays
      // null.
      executor = headlampConf.getExecutorFactory().createExecutor(CdhVersion.CDH7, hadoopConf, null, null, 2);
    } catch (ParseException e) {
      LOG.error("An error has been occurred during the executor creation: " + e);
      e.printStackTrace();
    }
  }

  private HeadlampFunctionalTest setupFunctionalTest(HeadlampPerfTestConfiguration config) {
    return new HeadlampFunctionalTest(config);
  }

  private void logOptions() {
    LOG.info("Parameters: ");
    LOG.info("Fsimage file path: " + config.getFsimageFilePath());
    LOG.info("Index dir path: " + config.getIndexFilePath());
    LOG.info("Aggregates file path: " + config.getAggregatesFilePath());

    LOG.info("Index writer thread number: " + config.getIndexWriterThreadNum());
    LOG.info("Index writer queue size: " + config.getIndexWriterMaxQueueSize());

    LOG.info("Lucene ram buffer size: " + config.getLuceneRAMBufferSize());
    LOG.info("Lucene merge factor: " + config.getLuceneMergeFactor());
  }

  /**
   * Creates a full-index builder with optimize and HBase-space publishing turned off. It uses an
   * empty Hadoop config, an empty HBase root-dir map and a null SMON address.
   */
  private IndexBuilderCDH getIndexBuilder() {

    // Default value, we are not interested in the execution of the optimize step
    boolean isLuceneOptimizeEnabled = false;

    // Default value, we do not want to publish the HBase space
    boolean publishHbaseSpace = false;

    //Use File to get the path
    File fsImageFile = new File(config.getFsimageFilePath());
    File indexDir = new File(config.getIndexFilePath());
    File aggregatesFile = new File(config.getAggregatesFilePath());

    MapConfiguration hadoopConf = new MapConfiguration(Maps.newHashMap());

    // Fake HBase urls
    Map<String, String> hbaseServiceToRootDirMap = new HashMap<>();

    // Fake URL of SMON address
    InetSocketAddress smonAddress = null;

    // The hooks config gets the empty map and the null address declared above.
    PostIndexBuildHooksConfig hooksConfig = new PostIndexBuildHooksConfig(hbaseServiceToRootDirMap, smonAddress);

    LOG.info("Run full-index creation.");
    return new IndexBuilderCDH(hadoopConf, fsImageFile, indexDir, aggregatesFile,
        executor, config.getIndexWriterThreadNum(), config.getIndexWriterMaxQueueSize(),
        config.getLuceneRAMBufferSize(), config.getLuceneMergeFactor(),
        isLuceneOptimizeEnabled, publishHbaseSpace, hooksConfig);
  }

  /**
   * Opens its own reader on the index directory and closes it at the end. If opening fails, the
   * error is wrapped and rethrown, which ends main.
   */
  private void createStatistics() {

    IndexReader reader = null;
    try {
      reader = IndexReader.open(FSDirectory.open(new File(config.getIndexFilePath())));
    } catch (IOException e) {
      throw new RuntimeException(e);
    }

    /** Create statistics **/
    // Number of documents (i.e: files) that are not deleted
    int numDocs = getNumDocs(reader);
    LOG.info("Number of documents: " + numDocs);

    // Number of term count
    long uniqueTermCount = getUniqueTermCount(reader);
    LOG.info("Unique Term Count: " + uniqueTermCount);

    /**
     * If necessary print out all files
     */
    if(config.isDumpAllFilesEnabled()) {
      try {
        LOG.info("Starting dumping out all files creation.");
        dumpOutAllFiles(reader);
      } catch (IOException e) {
        e.printStackTrace();
      }
      LOG.info("Finishing dumping out all files creation.");
    }

    /**
     * If necessary, run statistics for every field
     */
    if(config.isIndexStatsEnabled()) {
      LOG.info("Starting field-level statistics creation.");
      createFieldStatistics(reader);
      LOG.info("Finishing field-level statistics creation.");
    }

    /**
     * Close reader
     */
    try {
      reader.close();
    } catch (IOException e) {
      e.printStackTrace();
    }

  }

  /**
   * Walks every live document. Per field name, it sums the character length of every value. It
   * also tracks the maximum FILENAME and PATH lengths and the LINEAGE counts.
   */
  private void createFieldStatistics(IndexReader reader) {

    // Max length of FILENAME (NAME)
    int maxNameLength = 0;

    // Max length of PATH
    int maxPathLength = 0;

    // Max number of LINEAGE fields in a document
    int maxLineageNum = 0;

    // HashMap to the sum of the fields/attributes
    Map<String, Long> sumFieldValues = new HashMap<>();

    // Number of hits, i.e: accepted (current) files
    long numHits = 0;

    // Number of fields having a specified property (i.e: lineage)
    long sumLineageNum = 0;

    // maxDoc() includes deleted slots, so each index is checked with isDeleted.
    for(int i = 0; i < reader.maxDoc();i++) {
      if(!reader.isDeleted(i)) {

        Document doc = null;
        try {
          doc = reader.document(i);
        } catch (IOException e) {
          e.printStackTrace();
        }

        List<Fieldable> fieldList = doc.getFields();
        int numLineageFields = 0;
        for ( Fieldable field : fieldList ) {

          // Update summary fields for field-level statistics
          if(!sumFieldValues.containsKey(field.name())) {
            // The first occurrence of a field name starts its sum. A repeated field in the same
            // document, such as several LINEAGE values, adds to the sum every time.
            sumFieldValues.put(field.name(), (long) field.stringValue().length());
          }
          else {
            sumFieldValues.put(field.name(), sumFieldValues.get(field.name()) + field.stringValue().length());
          }

          // Update LINEAGE-related field if necessary
          if(field.name().equals("LINEAGE")) {
            numLineageFields++;
          }
        }
        sumLineageNum += numLineageFields;

        // Update max length fields for all fields if necessary
        maxNameLength = Math.max(doc.getFieldable("FILENAME").stringValue().length(), maxNameLength);
        maxPathLength = Math.max(doc.getFieldable("PATH").stringValue().length(), maxPathLength);
        maxLineageNum = Math.max(numLineageFields, maxLineageNum);

        // Increase the number of accepted (current) files
        numHits++;
      }
    }

    /**
     * PRINT OUT THE SUMMARY
     */
    Set<String> fieldSet = sumFieldValues.keySet();
    for(String field: fieldSet) {
      if(field.equals("LINEAGE")) {
        // LINEAGE is averaged per LINEAGE value, not per document. For example, 3 values of
        // lengths 4, 6 and 8 give 18 / 3 = 6. If no document has LINEAGE, the key never appears,
        // so the zero divisor is never reached here.
        LOG.info("Avg length of " + field + " (in chars): " + sumFieldValues.get(field) / sumLineageNum);
      }
      else {
        // This is a long division that truncates. For example, PATH lengths 10, 20 and 25 over 3
        // documents give 55 / 3 = 18. With no live documents, the loop is empty.
        LOG.info("Avg length of " + field + " (in chars): " + sumFieldValues.get(field) / numHits);
      }
    }
    // With no live documents (numHits is 0), the average is logged as 0.
    LOG.info("Avg number of the field LINEAGE: " + (numHits == 0 ? 0 : sumLineageNum / numHits));

    LOG.info("Maximum PATH length (in chars): " + maxPathLength);
    LOG.info("Maximum NAME length (in chars): " + maxNameLength);
    LOG.info("Maximum number of the field LINEAGE: " + maxLineageNum);

  }

  /**
   * Get number of the documents that are not deleted
   */
  private int getNumDocs(IndexReader reader) {
    return reader.numDocs();
  }

  /**
   * Get the number of the unique terms
   */
  private long getUniqueTermCount(IndexReader reader) {
    // Sums the count per segment, so a term present in two segments is counted twice.
    IndexReader[] subReaders = reader.getSequentialSubReaders();
    long uniqueTermCount = 0;
    for(IndexReader subReader: subReaders) {
      try {
        uniqueTermCount += subReader.getUniqueTermCount();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return uniqueTermCount;
  }

  /**
   * Write out the number of files and the number of the deleted ones
   */
  private void writeOutFileNumber() {
    // Writes the counts to "numberOfFiles" in the working directory, overwriting any existing
    // file. If opening the index fails, the error is rethrown before that file is opened.
    IndexReader reader = null;
    try {
      reader = IndexReader.open(FSDirectory.open(new File(config.getIndexFilePath())));

    } catch (IOException e) {
      throw new RuntimeException(e);
    }

    FileOutputStream outputStream = null;
    try {
      outputStream = new FileOutputStream("numberOfFiles");

      String output = "Number of docs (deleted + current): " + reader.maxDoc() + "\n";
      output += "Number of deleted docs: " + reader.numDeletedDocs() + "\n";
      output += "Number of current docs: " + reader.numDocs() + "\n";

      // The bytes are encoded with the platform default charset.
      byte[] outputToBytes = output.getBytes();

      outputStream.write(outputToBytes);

      // The stream and reader are closed only on the success path. An exception from a write skips
      // both close calls.
      outputStream.close();
      reader.close();

    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }


  /**
   * Dump out all files. One exception: the LINEAGE values are not written.
   */
  private void dumpOutAllFiles(IndexReader reader) throws IOException {
    // Writes every document slot, deleted ones included, to "allFiles" in the working directory.
    // Deleted slots are marked with a DELETED line and counted.
    LOG.info("Max doc: " + reader.maxDoc());
    int maxDoc = reader.maxDoc();

    long deletedDocs = 0;
    FileOutputStream outputStream = new FileOutputStream("allFiles");

    String entryNum = "Number of docs: " + maxDoc + "\n";
    byte[] entryNumToBytes = entryNum.getBytes();

    outputStream.write(entryNumToBytes);

    for(int i = 0; i < maxDoc; i++) {
      Document doc = null;
      try {
        // If reading fails, doc stays null and the next line throws NullPointerException.
        doc = reader.document(i);
      } catch (IOException e) {
        e.printStackTrace();
      }
      List<Fieldable> fieldList = doc.getFields();
      String searchResultsInString = "";

      if(reader.isDeleted(i)) {
        searchResultsInString += "DELETED \n";
        deletedDocs++;
      }

      for ( Fieldable field : fieldList ) {
        if (field.name().equals("LINEAGE")) {
          // LINEAGE values are skipped
          continue;
        }
        searchResultsInString += field.name() + ": " + field.stringValue() + "\n";
      }
      searchResultsInString += "\n";
      byte[] strToBytes = searchResultsInString.getBytes();

      outputStream.write(strToBytes);
    }

    // This is written with no trailing newline and is the last line of the file.
    String deletedDocsNum = "Number of deleted docs: " + deletedDocs;
    byte[] strToBytes = deletedDocsNum.getBytes();

    outputStream.write(strToBytes);

    outputStream.close();

  }

}
