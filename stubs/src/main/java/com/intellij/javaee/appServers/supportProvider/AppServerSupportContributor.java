// Stand-in for the host IDE's per-server setup of a run configuration (the URL the browser opens).
package com.intellij.javaee.appServers.supportProvider;

import com.intellij.javaee.appServers.run.configuration.CommonModel;

public abstract class AppServerSupportContributor<T> {
  private final Class<T> myModelClass;

  protected AppServerSupportContributor(Class<T> modelClass) {
    myModelClass = modelClass;
  }

  /** What the host calls for a run configuration whose server model is of this contributor's class. */
  public final void setup(Object serverModel, SetupSubject subject) {
    performSetup(myModelClass.cast(serverModel), subject);
  }

  /** The default: the server's root. */
  protected void performSetup(T serverModel, SetupSubject subject) {
    setUrlToOpen(subject, "/");
  }

  protected static void setUrlToOpen(SetupSubject subject, String contextPath) {
    subject.myUrlToOpen = subject.myServerUrl + (contextPath.startsWith("/") ? contextPath : "/" + contextPath);
  }

  /** A run configuration being set up, and the URL chosen for it. */
  public static class SetupSubject {
    private final CommonModel myRunConfig;
    private final String myServerUrl;
    private String myUrlToOpen;

    public SetupSubject(CommonModel runConfig, String serverUrl) {
      myRunConfig = runConfig;
      myServerUrl = serverUrl;
    }

    public CommonModel getRunConfig() {
      return myRunConfig;
    }

    public String getUrlToOpen() {
      return myUrlToOpen;
    }
  }
}
