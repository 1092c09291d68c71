// Stand-in for the host IDE's tasks. A background task runs on a thread of its own; when run()
// returns normally, onSuccess() runs on the event dispatch thread.
package com.intellij.openapi.progress;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import javax.swing.SwingUtilities;

public abstract class Task {
  protected final String myTitle;

  protected Task(Project project, String title) {
    myTitle = title;
  }

  public abstract void run(ProgressIndicator indicator);

  public void onSuccess() {
  }

  public abstract static class Backgroundable extends Task {
    protected Backgroundable(Project project, String title) {
      super(project, title);
    }

    public void queue() {
      new Thread(() -> {
        try {
          run(new EmptyProgressIndicator());
        }
        catch (Throwable t) {
          Logger.getInstance(Task.class).error(myTitle + " failed", t);
          return;
        }
        SwingUtilities.invokeLater(this::onSuccess);
      }, myTitle).start();
    }
  }
}
