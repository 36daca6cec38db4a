package systest.hlperf;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.hadoop.hdfs.tools.offlineImageViewer.OfflineImageViewerPB;

/**
 * The tests' fsimage, made from fsimage.xml in the working directory, and readers of the files
 * that the program writes there.
 */
public final class TestImage {

  /**
   * Rebuilds the binary image "fsimage" in the working directory from the XML resource on the
   * class path, overwriting any earlier one. A non-zero exit from the viewer fails the test.
   */
  public static String make() throws Exception {
    String xml = new File(TestImage.class.getResource("/fsimage.xml").toURI()).getPath();
    assertEquals(0, OfflineImageViewerPB.run(
        new String[] {"-p", "ReverseXML", "-i", xml, "-o", "fsimage"}));
    return "fsimage";
  }

  /**
   * Reads the whole file; a file that is missing throws.
   */
  public static String read(String file) throws Exception {
    return new String(Files.readAllBytes(Paths.get(file)), "UTF-8");
  }

  /**
   * The paths of a result file, in its order.
   */
  public static List<String> paths(String file) throws Exception {
    List<String> paths = new ArrayList<>();
    for (String line : Files.readAllLines(Paths.get(file))) {
      // Only lines that start with "Path: " count, so a file with no results gives an empty list.
      if (line.startsWith("Path: ")) {
        paths.add(line.substring("Path: ".length()));
      }
    }
    return paths;
  }
}
