package com.cloudera.enterprise;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.Properties;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

/**
 * Stand-in for the start-up helpers that the servers share.
 */
public class CommonMain {

  /**
   * Keeps Ehcache from checking the network for a newer version.
   */
  public void disableEhCacheAutoupdate() {
    System.setProperty("net.sf.ehcache.skipUpdateCheck", "true");
  }

  /**
   * Builds the persistence unit with Hibernate. The JDBC settings come from dir/fileName, with the
   * JPA property names (javax.persistence.jdbc.url, user, password, driver), over the defaults
   * when there are any; extraProperties come last. The entities are those that the unit lists in
   * META-INF/persistence.xml, all of entityPackage.
   */
  public EntityManagerFactory setupHibernate(String unitName, String entityPackage,
      Properties defaults, String dir, String fileName, Map<String, String> extraProperties) {
    Properties properties = new Properties();
    if (defaults != null) {
      properties.putAll(defaults);
    }
    try (InputStream in = new FileInputStream(new File(dir, fileName))) {
      properties.load(in);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    properties.putAll(extraProperties);
    return Persistence.createEntityManagerFactory(unitName, properties);
  }
}
