// Stand-in for the host IDE's library table (of a project or a module); tells its listeners of changes.
package com.intellij.openapi.roots.libraries;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.impl.libraries.LibraryEx;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LibraryTable {
  private final List<Library> libraries = new CopyOnWriteArrayList<>();
  private final List<Listener> listeners = new CopyOnWriteArrayList<>();

  public Library[] getLibraries() {
    return libraries.toArray(new Library[0]);
  }

  public Library createLibrary(String name) {
    return createLibrary(name, null);
  }

  public Library createLibrary(String name, LibraryProperties<?> properties) {
    Library library = new LibraryEx() {
      @Override
      public String getName() {
        return name;
      }

      @Override
      public String[] getUrls(OrderRootType rootType) {
        // No library gets roots here, so every root kind gives an empty array.
        return new String[0];
      }

      @Override
      public LibraryProperties<?> getProperties() {
        return properties;
      }

      @Override
      public String toString() {
        return "Library " + name;
      }
    };
    libraries.add(library);
    listeners.forEach(l -> l.afterLibraryAdded(library));
    return library;
  }

  public void addListener(Listener listener, Disposable parentDisposable) {
    // The parent disposable is ignored, so a listener is never removed; the IDE removes it when
    // that disposable is disposed.
    listeners.add(listener);
  }

  public interface Listener {
    default void afterLibraryAdded(Library newLibrary) {
    }

    default void afterLibraryRenamed(Library library, String oldName) {
    }

    default void beforeLibraryRemoved(Library library) {
    }

    default void afterLibraryRemoved(Library library) {
    }
  }
}
