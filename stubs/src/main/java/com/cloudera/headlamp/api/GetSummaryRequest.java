package com.cloudera.headlamp.api;

/**
 * Stand-in: asks for the totals per owner/group pair of one HDFS service.
 */
public class GetSummaryRequest extends HdfsRequest {
}
