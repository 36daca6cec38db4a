package com.cloudera.headlamp;

import com.cloudera.cmf.cdhclient.CdhExecutorFactory;

import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 * Stand-in: the search service's start-up settings, from its command line.
 */
public class HeadlampConfiguration {

  /**
   * Takes "--mgmt-home DIR"; any other argument is a ParseException. The stand-in's executors need
   * no files from that directory, so only the arguments are checked.
   */
  public HeadlampConfiguration(String[] args) throws ParseException {
    Options options = new Options();
    options.addOption(Option.builder().longOpt("mgmt-home").hasArg().build());
    new DefaultParser().parse(options, args);
  }

  public CdhExecutorFactory getExecutorFactory() {
    return new CdhExecutorFactory();
  }
}
