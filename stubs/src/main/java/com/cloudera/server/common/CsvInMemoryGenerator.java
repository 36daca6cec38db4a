package com.cloudera.server.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in: CSV rows kept in memory; toString() gives the CSV text, a line per row.
 */
public class CsvInMemoryGenerator {
  private final List<Row> rows = new ArrayList<>();

  public CsvInMemoryGenerator() {
    rows.add(new Row());
  }

  public Row currentRow() {
    return rows.get(rows.size() - 1);
  }

  public void addNewLine() {
    rows.add(new Row());
  }

  @Override
  public String toString() {
    StringBuilder csv = new StringBuilder();
    for (Row row : rows) {
      if (!row.cells.isEmpty()) {
        csv.append(String.join(",", row.cells)).append("\n");
      }
    }
    return csv.toString();
  }

  public static class Row {
    private final List<String> cells = new ArrayList<>();

    /**
     * A null value is an empty cell; a value with a comma, quote or line break is quoted.
     */
    public Row addCell(Object value) {
      String cell = value == null ? "" : value.toString();
      if (cell.matches("(?s).*[,\"\r\n].*")) {
        cell = "\"" + cell.replace("\"", "\"\"") + "\"";
      }
      cells.add(cell);
      return this;
    }
  }
}
