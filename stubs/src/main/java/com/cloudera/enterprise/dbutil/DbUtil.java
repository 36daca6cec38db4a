package com.cloudera.enterprise.dbutil;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.TreeMap;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.hibernate.Session;

/**
 * Stand-in for the schema tools.
 */
public class DbUtil {

  /**
   * Runs, in version order, each script of schemaDir whose version is above the highest one
   * recorded, and records its version in the table that info names for it. A script's name starts
   * with its version, as in 0001_watched_directories.sql, and its statements end with ";" at the
   * end of a line. Missing version tables are created first.
   */
  public static void upgradeSchemaInternal(EntityManagerFactory emf, SchemaVersionInfo info,
      String schemaDir, String serviceName) throws Exception {
    Map<Integer, String> scripts = new TreeMap<>();
    for (File script : new File(schemaDir).listFiles((dir, name) -> name.matches("\\d+_.*\\.sql"))) {
      scripts.put(Integer.valueOf(script.getName().split("_")[0]),
          new String(Files.readAllBytes(script.toPath()), "UTF-8"));
    }
    EntityManager em = emf.createEntityManager();
    try {
      em.getTransaction().begin();
      em.unwrap(Session.class).doWork(connection -> upgrade(connection, info, scripts));
      em.getTransaction().commit();
    } finally {
      em.close();
    }
  }

  private static void upgrade(Connection connection, SchemaVersionInfo info,
      Map<Integer, String> scripts) throws SQLException {
    int current = -1;
    try (Statement statement = connection.createStatement()) {
      for (String table : info.getTables()) {
        statement.execute("CREATE TABLE IF NOT EXISTS " + table
            + " (VERSION INT NOT NULL PRIMARY KEY)");
        try (ResultSet rs = statement.executeQuery("SELECT MAX(VERSION) FROM " + table)) {
          rs.next();
          current = Math.max(current, rs.getObject(1) == null ? -1 : rs.getInt(1));
        }
      }
      for (Map.Entry<Integer, String> script : scripts.entrySet()) {
        if (script.getKey() > current) {
          for (String sql : script.getValue().split(";\\s*(\\n|$)")) {
            if (!sql.trim().isEmpty()) {
              statement.execute(sql);
            }
          }
          try (PreparedStatement record = connection.prepareStatement(
              "INSERT INTO " + info.getTable(script.getKey()) + " (VERSION) VALUES (?)")) {
            record.setInt(1, script.getKey());
            record.executeUpdate();
          }
        }
      }
    }
  }
}
