/*
 * Mutable record of one directory's sizes, file count, path, access time, and parent and child
 * links.
 */
package systest.hlperf.visitor;

import java.util.List;

public class DirectoryInfo {
    long rawSize = 0;
    long size = 0;
    
    long fileCount = 0;
    
    String path;
    
    DirectoryInfo parent;
    List<DirectoryInfo> children;
    
    long atime = 0;
    
}
