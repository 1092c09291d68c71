// Stand-in for the host IDE's account sign-in: nobody is signed in here.
package com.intellij.ui;

public class JBAccountInfoService {
  private static final JBAccountInfoService INSTANCE = new JBAccountInfoService();

  public static JBAccountInfoService getInstance() {
    return INSTANCE;
  }

  public JBAData getUserData() {
    return null;
  }

  public static final class JBAData {
    private final String id;

    public JBAData(String id) {
      this.id = id;
    }

    public String getId() {
      return id;
    }
  }
}
