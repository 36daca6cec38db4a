package com.cloudera.headlamp.api;

/**
 * Stand-in: the attributes of an index entry. Each constant is also the name of the Lucene field
 * that holds the attribute, so a query term finds its field by the constant's name.
 */
public enum FileSearchType {
  PATH(false),
  FILENAME(false),
  LINEAGE(false),
  OWNER(false),
  GROUP(false),
  MODE(false),
  DIRECTORY(false),
  ATIME(true),
  MTIME(true),
  SIZE(true),
  RAW_SIZE(true),
  REPLICATION(true),
  FILECOUNT(true),
  NS_QUOTA(true),
  DS_QUOTA(true);

  private final boolean numeric;

  FileSearchType(boolean numeric) {
    this.numeric = numeric;
  }

  /**
   * Numeric attributes are indexed as numbers and matched by ranges; the others by their text.
   */
  public boolean isNumeric() {
    return numeric;
  }
}
