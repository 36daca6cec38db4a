package com.cloudera.enterprise.dbutil;

import com.google.common.collect.ImmutableRangeMap;
import com.google.common.collect.Range;

import java.util.Collection;

/**
 * Stand-in: which table records which schema versions.
 */
public class SchemaVersionInfo {
  private final ImmutableRangeMap<Integer, String> tables;

  private SchemaVersionInfo(ImmutableRangeMap<Integer, String> tables) {
    this.tables = tables;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The table that records version, or null when no range holds it.
   */
  public String getTable(int version) {
    return tables.get(version);
  }

  public Collection<String> getTables() {
    return tables.asMapOfRanges().values();
  }

  public static class Builder {
    private final ImmutableRangeMap.Builder<Integer, String> tables = ImmutableRangeMap.builder();

    public Builder add(Range<Integer> versions, String table) {
      tables.put(versions, table);
      return this;
    }

    public SchemaVersionInfo build() {
      return new SchemaVersionInfo(tables.build());
    }
  }
}
