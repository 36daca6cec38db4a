package com.cloudera.enterprise.dbutil;

/**
 * Stand-in: what the schema tools can do on one kind of database.
 */
public class DbHandler {
  private final boolean schemaVersions;

  DbHandler(boolean schemaVersions) {
    this.schemaVersions = schemaVersions;
  }

  public boolean supportsSchemaVersions() {
    return schemaVersions;
  }
}
