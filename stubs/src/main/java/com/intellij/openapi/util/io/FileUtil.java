// Stand-in for the host IDE's file and path helpers.
package com.intellij.openapi.util.io;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

public final class FileUtil {
  public static boolean isAbsolute(String path) {
    return new File(path).isAbsolute() || path.startsWith("/");
  }

  /** Whether a '/'-separated path is absolute on Unix or Windows. */
  public static boolean isAbsolutePlatformIndependent(String path) {
    return path.startsWith("/") || path.matches("^[A-Za-z]:/.*");
  }

  public static String toSystemIndependentName(String path) {
    return path.replace('\\', '/');
  }

  public static String toSystemDependentName(String path) {
    return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
  }

  /** System-independent, with "." and ".." resolved. */
  public static String toCanonicalPath(String path) {
    return path == null ? null : toSystemIndependentName(Path.of(toSystemDependentName(path)).normalize().toString());
  }

  /** Separators as '/', runs of '/' as one. */
  public static String normalize(String path) {
    return toSystemIndependentName(path).replaceAll("/{2,}", "/");
  }

  /** Whether ancestor is a parent folder of file, or (not strict) the file itself. */
  public static boolean isAncestor(File ancestor, File file, boolean strict) {
    String a = toCanonicalPath(ancestor.getAbsolutePath()), f = toCanonicalPath(file.getAbsolutePath());
    return f.equals(a) ? !strict : f.startsWith(a.endsWith("/") ? a : a + "/");
  }

  public static boolean filesEqual(File a, File b) {
    return pathsEqual(a.getPath(), b.getPath());
  }

  public static boolean pathsEqual(String a, String b) {
    return toCanonicalPath(a).equals(toCanonicalPath(b));
  }

  /** Deletes a file or a folder with its content; true when nothing is left. */
  public static boolean delete(File file) {
    try {
      deleteRecursively(file.toPath());
      return true;
    }
    catch (IOException e) {
      return false;
    }
  }

  public static void deleteRecursively(Path path) throws IOException {
    if (!Files.exists(path)) return;
    try (Stream<Path> all = Files.walk(path)) {
      for (Path each : all.sorted(Comparator.reverseOrder()).toList()) Files.delete(each);
    }
  }

  public static String loadFile(File file) throws IOException {
    return Files.readString(file.toPath(), StandardCharsets.UTF_8);
  }

  public static void writeToFile(File file, byte[] bytes) throws IOException {
    if (file.getParentFile() != null) Files.createDirectories(file.getParentFile().toPath());
    Files.write(file.toPath(), bytes);
  }

  public static File createTempDirectory(String prefix, String suffix, boolean deleteOnExit) throws IOException {
    File dir = Files.createTempDirectory(prefix + suffix).toFile();
    if (deleteOnExit) dir.deleteOnExit();
    return dir;
  }
}
