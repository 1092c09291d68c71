// Stand-in for the host IDE's language of files and PSI.
package com.intellij.lang;

public abstract class Language {
  /** The language of elements that belong to every language, such as white space. */
  public static final Language ANY = new Language("") {};
  private final String myID;

  protected Language(String id) {
    myID = id;
  }

  public String getID() {
    return myID;
  }

  public String getDisplayName() {
    return myID;
  }
}
