package com.cloudera.headlamp;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Stand-in: a directory whose usage is watched, in the persistence unit "headlamp".
 */
@Entity
@Table(name = "WATCHED_DIRECTORIES")
public class WatchedDirectory {
  @Id
  private String path;

  protected WatchedDirectory() {
  }

  public WatchedDirectory(String path) {
    this.path = path;
  }

  public String getPath() {
    return path;
  }
}
