package com.cloudera.headlamp;

import java.net.InetSocketAddress;
import java.util.Map;

/**
 * Stand-in: what the steps after an index build need, the HBase root directories per service and
 * the address that the HBase space is published to.
 */
public class PostIndexBuildHooksConfig {
  private final Map<String, String> hbaseServiceToRootDirMap;
  private final InetSocketAddress smonAddress;

  public PostIndexBuildHooksConfig(Map<String, String> hbaseServiceToRootDirMap,
      InetSocketAddress smonAddress) {
    this.hbaseServiceToRootDirMap = hbaseServiceToRootDirMap;
    this.smonAddress = smonAddress;
  }
}
