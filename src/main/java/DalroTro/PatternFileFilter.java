/*
 * Accepts only regular files whose names match a wildcard pattern, * by default. Each name is
 * resolved against the directory's absolute path, so directories are rejected.
 */
package DalroTro;

import java.io.File;
import java.io.FilenameFilter;

class PatternFileFilter implements FilenameFilter {
   private String pattern = "*";

   public PatternFileFilter() {
   }

   public PatternFileFilter(String pattern) {
      this.pattern = pattern;
   }

   @Override
   public boolean accept(File dir, String name) {
      File file = new File(dir.getAbsolutePath(), name);
      return file.isFile() && FileUtil.matchesWildcard(name, this.pattern);
   }
}
