package com.cloudera.cmf.cdhclient;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.configuration.MapConfiguration;
import org.apache.hadoop.conf.Configuration;

/**
 * Stand-in: makes the Hadoop settings and the executors that run Hadoop code.
 */
public class CdhExecutorFactory {

  /**
   * The Hadoop settings, with Hadoop's defaults when loadDefaults is true.
   */
  public MapConfiguration createConfig(boolean loadDefaults) {
    Map<String, Object> settings = new HashMap<>();
    for (Map.Entry<String, String> setting : new Configuration(loadDefaults)) {
      settings.put(setting.getKey(), setting.getValue());
    }
    return new MapConfiguration(settings);
  }

  /**
   * The stand-in executor runs on the calling thread, so it needs neither a class loader, a user
   * nor a thread count.
   */
  public CdhExecutor createExecutor(CdhVersion version, MapConfiguration hadoopConf,
      ClassLoader parentLoader, String user, int threads) {
    return new CdhExecutor();
  }
}
