package com.cloudera.enterprise.dbutil;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.PersistenceException;

import org.hibernate.Session;

/**
 * Stand-in: the kinds of database that the schema tools know, here only the MySQL-compatible ones.
 */
public enum DbType {
  MYSQL(new DbHandler(true), "MySQL", "MariaDB");

  private final DbHandler dbHandler;
  private final String[] productNames;

  DbType(DbHandler dbHandler, String... productNames) {
    this.dbHandler = dbHandler;
    this.productNames = productNames;
  }

  public DbHandler getDbHandler() {
    return dbHandler;
  }

  /**
   * The kind of database that the factory talks to, by the product name that its driver gives.
   */
  public static DbType getDatabaseType(EntityManagerFactory emf) {
    EntityManager em = emf.createEntityManager();
    try {
      String product = em.unwrap(Session.class)
          .doReturningWork(connection -> connection.getMetaData().getDatabaseProductName());
      for (DbType type : values()) {
        for (String name : type.productNames) {
          if (name.equalsIgnoreCase(product)) {
            return type;
          }
        }
      }
      throw new PersistenceException("Unsupported database: " + product);
    } finally {
      em.close();
    }
  }
}
