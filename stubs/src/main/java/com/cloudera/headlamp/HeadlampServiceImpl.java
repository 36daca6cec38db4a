package com.cloudera.headlamp;

import com.cloudera.headlamp.api.AccessSearchRequest;
import com.cloudera.headlamp.api.AccessSearchResponse;
import com.cloudera.headlamp.api.AddWatchedDirectoriesRequest;
import com.cloudera.headlamp.api.FileSearchRequest;
import com.cloudera.headlamp.api.FileSearchResponse;
import com.cloudera.headlamp.api.FileSearchResult;
import com.cloudera.headlamp.api.FileSearchType;
import com.cloudera.headlamp.api.GetFilesWithQuotasRequest;
import com.cloudera.headlamp.api.GetSummaryRequest;
import com.cloudera.headlamp.api.HeadlampOperationException;
import com.cloudera.headlamp.api.ListWatchedDirectoriesRequest;
import com.cloudera.headlamp.api.ListWatchedDirectoriesResult;
import com.cloudera.headlamp.api.QueryTerm;
import com.cloudera.headlamp.api.Summary;
import com.cloudera.headlamp.api.SummaryMap;
import com.cloudera.headlamp.api.UserGroupPair;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.FieldCache;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.NumericRangeQuery;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.FSDirectory;

/**
 * Stand-in for the search service. It answers from the one index and aggregates file that
 * IndexBuilderCDH wrote, whatever HDFS service and nameservice a request names, and keeps the
 * watched directories through its EntityManagerFactory.
 */
public class HeadlampServiceImpl {
  private final EntityManagerFactory entityManagerFactory;
  private IndexSearcher searcher;
  private final Map<UserGroupPair, Summary> summaries = new HashMap<>();

  public HeadlampServiceImpl(EntityManagerFactory entityManagerFactory,
      NameNodeAccessor nameNodeAccessor) {
    this.entityManagerFactory = entityManagerFactory;
  }

  /**
   * Opens the index and reads the aggregates file. The stand-in keeps no earlier index, so
   * keepOld changes nothing.
   */
  public void setData(File indexDir, File aggregatesFile, boolean keepOld) throws IOException {
    searcher = new IndexSearcher(IndexReader.open(FSDirectory.open(indexDir)));
    summaries.clear();
    for (String line : Files.readAllLines(aggregatesFile.toPath())) {
      String[] cells = line.split("\t");
      summaries.put(new UserGroupPair(cells[0], cells[1]), new Summary(Long.parseLong(cells[2]),
          Long.parseLong(cells[3]), Long.parseLong(cells[4])));
    }
  }

  /**
   * Every mandatory term must match; where none is mandatory, at least one term must. A FILENAME
   * text matches the names that start with it, another text the whole value, and a number term the
   * values within its bounds.
   */
  public FileSearchResponse fileSearch2(FileSearchRequest request)
      throws HeadlampOperationException {
    BooleanQuery query = new BooleanQuery();
    for (QueryTerm term : request.queryTermList) {
      query.add(toQuery(term), term.mandatory ? Occur.MUST : Occur.SHOULD);
    }
    FileSearchType sortBy = FileSearchType.valueOf(request.sortBy);
    SortField sortField = sortBy.isNumeric()
        ? new SortField(sortBy.name(), FieldCache.NUMERIC_UTILS_LONG_PARSER, request.sortReverse)
        : new SortField(sortBy.name(), SortField.STRING, request.sortReverse);
    int limit = request.limit == null ? Integer.MAX_VALUE : request.limit;
    return new FileSearchResponse(search(query, new Sort(sortField), limit));
  }

  /**
   * The directories under parentPath (everywhere when it is empty or unset) that have a namespace
   * or a diskspace quota. An unset quota is -1, and the root's default namespace quota is
   * Long.MAX_VALUE.
   */
  public List<FileSearchResult> getFilesWithQuotas(GetFilesWithQuotasRequest request)
      throws HeadlampOperationException {
    BooleanQuery quotas = new BooleanQuery();
    quotas.add(NumericRangeQuery.newLongRange(FileSearchType.NS_QUOTA.name(), 0L, Long.MAX_VALUE,
        true, false), Occur.SHOULD);
    quotas.add(NumericRangeQuery.newLongRange(FileSearchType.DS_QUOTA.name(), 0L, null, true,
        true), Occur.SHOULD);
    BooleanQuery query = new BooleanQuery();
    query.add(quotas, Occur.MUST);
    query.add(textQuery(FileSearchType.DIRECTORY, "true"), Occur.MUST);
    if (request.parentPath != null && !request.parentPath.isEmpty()) {
      query.add(textQuery(FileSearchType.LINEAGE, request.parentPath), Occur.MUST);
    }
    return search(query, Sort.INDEXORDER, Integer.MAX_VALUE);
  }

  /**
   * The entries under directoryName that userName may read: by the owner's read bit where the user
   * is the owner, by the group's where the name is the group, by the others' otherwise.
   */
  public AccessSearchResponse accessSearch(AccessSearchRequest request)
      throws HeadlampOperationException {
    List<FileSearchResult> readable = new ArrayList<>();
    for (FileSearchResult entry : search(textQuery(FileSearchType.LINEAGE,
        request.directoryName), Sort.INDEXORDER, Integer.MAX_VALUE)) {
      int readBit = request.userName.equals(entry.owner) ? 1
          : request.userName.equals(entry.group) ? 4 : 7;
      if (entry.mode.charAt(readBit) == 'r') {
        readable.add(entry);
      }
    }
    return new AccessSearchResponse(readable);
  }

  public SummaryMap getPerUserGroupPairSummary2(GetSummaryRequest request) {
    return new SummaryMap(new HashMap<>(summaries));
  }

  /**
   * Watches each directory that is not watched yet.
   */
  public void addWatchedDirectories(AddWatchedDirectoriesRequest request) {
    EntityManager em = entityManagerFactory.createEntityManager();
    try {
      em.getTransaction().begin();
      for (String directory : request.directories) {
        if (em.find(WatchedDirectory.class, directory) == null) {
          em.persist(new WatchedDirectory(directory));
        }
      }
      em.getTransaction().commit();
    } finally {
      em.close();
    }
  }

  /**
   * The index entry of each watched directory, with the totals of all under it.
   */
  public ListWatchedDirectoriesResult listWatchedDirectories(
      ListWatchedDirectoriesRequest request) {
    EntityManager em = entityManagerFactory.createEntityManager();
    try {
      List<FileSearchResult> entries = new ArrayList<>();
      for (WatchedDirectory directory : em.createQuery("select w from WatchedDirectory w",
          WatchedDirectory.class).getResultList()) {
        entries.addAll(search(textQuery(FileSearchType.PATH, directory.getPath()),
            Sort.INDEXORDER, 1));
      }
      return new ListWatchedDirectoriesResult(entries);
    } catch (HeadlampOperationException e) {
      throw new IllegalStateException(e);
    } finally {
      em.close();
    }
  }

  private static Query toQuery(QueryTerm term) {
    if (term.queryText == null) {
      return NumericRangeQuery.newLongRange(term.type.name(), term.minValue, term.maxValue,
          term.minInclusive, term.maxInclusive);
    }
    if (term.type == FileSearchType.FILENAME) {
      return new PrefixQuery(new Term(term.type.name(), term.queryText));
    }
    return textQuery(term.type, term.queryText);
  }

  private static Query textQuery(FileSearchType type, String text) {
    return new TermQuery(new Term(type.name(), text));
  }

  /**
   * The matches in a new list, at most limit of them.
   */
  private List<FileSearchResult> search(Query query, Sort sort, int limit)
      throws HeadlampOperationException {
    try {
      int maxDoc = searcher.getIndexReader().maxDoc();
      List<FileSearchResult> results = new ArrayList<>();
      for (ScoreDoc hit : searcher.search(query, null, Math.max(1, Math.min(limit, maxDoc)),
          sort).scoreDocs) {
        results.add(toResult(searcher.doc(hit.doc)));
      }
      return results;
    } catch (IOException e) {
      throw new HeadlampOperationException(e);
    }
  }

  private static FileSearchResult toResult(Document doc) {
    FileSearchResult result = new FileSearchResult();
    result.path = doc.get(FileSearchType.PATH.name());
    result.owner = doc.get(FileSearchType.OWNER.name());
    result.group = doc.get(FileSearchType.GROUP.name());
    result.mode = doc.get(FileSearchType.MODE.name());
    result.namespaceQuota = number(doc, FileSearchType.NS_QUOTA);
    result.diskspaceQuota = number(doc, FileSearchType.DS_QUOTA);
    result.atime = number(doc, FileSearchType.ATIME);
    result.mtime = number(doc, FileSearchType.MTIME);
    result.size = number(doc, FileSearchType.SIZE);
    result.rawSize = number(doc, FileSearchType.RAW_SIZE);
    result.fileCount = number(doc, FileSearchType.FILECOUNT);
    return result;
  }

  private static long number(Document doc, FileSearchType type) {
    return Long.parseLong(doc.get(type.name()));
  }
}
