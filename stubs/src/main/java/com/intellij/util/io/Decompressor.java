// Stand-in for the host IDE's archive extractor.
package com.intellij.util.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public abstract class Decompressor {
  protected Predicate<? super String> filter = name -> true;

  public Decompressor filter(Predicate<? super String> filter) {
    this.filter = filter;
    return this;
  }

  public abstract void extract(Path outputDir) throws IOException;

  public static class Zip extends Decompressor {
    private final File file;

    public Zip(File file) {
      this.file = file;
    }

    /** Extracts the entries the filter takes (given their names) below the folder. */
    @Override
    public void extract(Path outputDir) throws IOException {
      try (ZipFile zip = new ZipFile(file)) {
        Enumeration<? extends ZipEntry> entries = zip.entries();
        while (entries.hasMoreElements()) {
          ZipEntry entry = entries.nextElement();
          if (!filter.test(entry.getName())) continue;
          Path target = outputDir.resolve(entry.getName()).normalize();
          if (!target.startsWith(outputDir)) throw new IOException("Entry outside the folder: " + entry.getName());
          if (entry.isDirectory()) {
            Files.createDirectories(target);
            continue;
          }
          Files.createDirectories(target.getParent());
          try (InputStream in = zip.getInputStream(entry)) {
            Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
          }
        }
      }
    }
  }
}
