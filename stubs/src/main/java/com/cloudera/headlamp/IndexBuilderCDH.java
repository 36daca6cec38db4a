package com.cloudera.headlamp;

import com.cloudera.cmf.cdhclient.CdhExecutor;
import com.cloudera.headlamp.api.FileSearchType;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.MapConfiguration;
import org.apache.hadoop.hdfs.tools.offlineImageViewer.OfflineImageViewerPB;
import org.apache.lucene.analysis.KeywordAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.NumericField;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.LogByteSizeMergePolicy;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

/**
 * Stand-in for the index builder. It decodes the fsimage with Hadoop's offline image viewer, then
 * writes one Lucene document per file or directory, with one field per FileSearchType, and the
 * totals of the files per owner/group pair into the aggregates file, a line each:
 * owner, group, bytes, raw bytes and file count, separated by tabs. It publishes nothing after the
 * build.
 */
public class IndexBuilderCDH {
  /**
   * The columns of the offline image viewer's Delimited output.
   */
  private static final int PATH = 0, REPLICATION = 1, MTIME = 2, ATIME = 3, SIZE = 6,
      NS_QUOTA = 7, DS_QUOTA = 8, PERMISSION = 9, OWNER = 10, GROUP = 11;
  private static final int BYTES = 0, RAW_BYTES = 1, COUNT = 2, LATEST_ATIME = 3;

  private final File fsImage;
  private final File indexDir;
  private final File aggregatesFile;
  private final CdhExecutor executor;
  private final int ramBufferSizeMb;
  private final int mergeFactor;
  private final boolean optimize;
  private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

  public IndexBuilderCDH(MapConfiguration hadoopConf, File fsImage, File indexDir,
      File aggregatesFile, CdhExecutor executor, int writerThreads, int writerQueueSize,
      int ramBufferSizeMb, int mergeFactor, boolean optimize, boolean publishHbaseSpace,
      PostIndexBuildHooksConfig hooksConfig) {
    this.fsImage = fsImage;
    this.indexDir = indexDir;
    this.aggregatesFile = aggregatesFile;
    this.executor = executor;
    this.ramBufferSizeMb = ramBufferSizeMb;
    this.mergeFactor = mergeFactor;
    this.optimize = optimize;
  }

  public void buildIndex() throws Exception {
    File delimited = File.createTempFile("fsimage", ".tsv");
    try {
      int exitCode = executor.execute(() -> OfflineImageViewerPB.run(new String[] {"-p",
          "Delimited", "-i", fsImage.getPath(), "-o", delimited.getPath()}));
      if (exitCode != 0) {
        throw new IOException("Unable to read the fsimage " + fsImage);
      }
      List<String[]> rows = new ArrayList<>();
      for (String line : Files.readAllLines(delimited.toPath())) {
        rows.add(line.split("\t", -1));
      }
      rows.remove(0);
      writeIndex(rows, directoryTotals(rows));
      writeAggregates(rows);
    } finally {
      delimited.delete();
    }
  }

  /**
   * Per directory, the totals of the files under it and the latest access among them.
   */
  private Map<String, long[]> directoryTotals(List<String[]> rows) throws Exception {
    Map<String, long[]> totals = new HashMap<>();
    for (String[] row : rows) {
      if (isDirectory(row)) {
        totals.put(row[PATH], new long[] {0, 0, 0, time(row[ATIME])});
      }
    }
    for (String[] row : rows) {
      if (!isDirectory(row)) {
        for (String ancestor : ancestors(row[PATH])) {
          long[] total = totals.computeIfAbsent(ancestor, a -> new long[4]);
          total[BYTES] += size(row);
          total[RAW_BYTES] += rawSize(row);
          total[COUNT]++;
          total[LATEST_ATIME] = Math.max(total[LATEST_ATIME], time(row[ATIME]));
        }
      }
    }
    return totals;
  }

  private void writeIndex(List<String[]> rows, Map<String, long[]> totals) throws Exception {
    IndexWriterConfig config = new IndexWriterConfig(Version.LUCENE_36, new KeywordAnalyzer())
        .setOpenMode(IndexWriterConfig.OpenMode.CREATE).setRAMBufferSizeMB(ramBufferSizeMb);
    LogByteSizeMergePolicy mergePolicy = new LogByteSizeMergePolicy();
    mergePolicy.setMergeFactor(mergeFactor);
    config.setMergePolicy(mergePolicy);
    IndexWriter writer = new IndexWriter(FSDirectory.open(indexDir), config);
    for (String[] row : rows) {
      String path = row[PATH];
      boolean directory = isDirectory(row);
      long[] total = directory ? totals.get(path)
          : new long[] {size(row), rawSize(row), 1, time(row[ATIME])};
      Document doc = new Document();
      addText(doc, FileSearchType.PATH, path);
      addText(doc, FileSearchType.FILENAME, path.substring(path.lastIndexOf('/') + 1));
      for (String ancestor : ancestors(path)) {
        addText(doc, FileSearchType.LINEAGE, ancestor);
      }
      addText(doc, FileSearchType.OWNER, row[OWNER]);
      addText(doc, FileSearchType.GROUP, row[GROUP]);
      addText(doc, FileSearchType.MODE, row[PERMISSION]);
      addText(doc, FileSearchType.DIRECTORY, String.valueOf(directory));
      addNumber(doc, FileSearchType.ATIME, total[LATEST_ATIME]);
      addNumber(doc, FileSearchType.MTIME, time(row[MTIME]));
      addNumber(doc, FileSearchType.SIZE, total[BYTES]);
      addNumber(doc, FileSearchType.RAW_SIZE, total[RAW_BYTES]);
      addNumber(doc, FileSearchType.REPLICATION, Long.parseLong(row[REPLICATION]));
      addNumber(doc, FileSearchType.FILECOUNT, total[COUNT]);
      addNumber(doc, FileSearchType.NS_QUOTA, Long.parseLong(row[NS_QUOTA]));
      addNumber(doc, FileSearchType.DS_QUOTA, Long.parseLong(row[DS_QUOTA]));
      writer.addDocument(doc);
    }
    if (optimize) {
      writer.forceMerge(1);
    }
    writer.close();
  }

  private void writeAggregates(List<String[]> rows) throws IOException {
    Map<String, long[]> totals = new LinkedHashMap<>();
    for (String[] row : rows) {
      if (!isDirectory(row)) {
        long[] total = totals.computeIfAbsent(row[OWNER] + "\t" + row[GROUP], k -> new long[3]);
        total[BYTES] += size(row);
        total[RAW_BYTES] += rawSize(row);
        total[COUNT]++;
      }
    }
    try (PrintWriter out = new PrintWriter(aggregatesFile, "UTF-8")) {
      for (Map.Entry<String, long[]> total : totals.entrySet()) {
        long[] t = total.getValue();
        out.println(total.getKey() + "\t" + t[BYTES] + "\t" + t[RAW_BYTES] + "\t" + t[COUNT]);
      }
    }
  }

  /**
   * The directories above path, from the root down: "/", "/a" and "/a/b" for "/a/b/c".
   */
  private static List<String> ancestors(String path) {
    List<String> ancestors = new ArrayList<>();
    if (!path.equals("/")) {
      ancestors.add("/");
      for (int i = path.indexOf('/', 1); i > 0; i = path.indexOf('/', i + 1)) {
        ancestors.add(path.substring(0, i));
      }
    }
    return ancestors;
  }

  private static boolean isDirectory(String[] row) {
    return row[PERMISSION].startsWith("d");
  }

  private static long size(String[] row) {
    return Long.parseLong(row[SIZE]);
  }

  private static long rawSize(String[] row) {
    return size(row) * Long.parseLong(row[REPLICATION]);
  }

  /**
   * The viewer writes times in the local time zone, to the minute.
   */
  private long time(String value) throws Exception {
    return dateFormat.parse(value).getTime();
  }

  private static void addText(Document doc, FileSearchType type, String value) {
    doc.add(new Field(type.name(), value, Field.Store.YES, Field.Index.NOT_ANALYZED_NO_NORMS));
  }

  private static void addNumber(Document doc, FileSearchType type, long value) {
    doc.add(new NumericField(type.name(), Field.Store.YES, true).setLongValue(value));
  }
}
