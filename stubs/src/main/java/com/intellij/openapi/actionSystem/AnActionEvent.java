// Stand-in for the host IDE's action event: its data and its presentation.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

public class AnActionEvent {
  private final DataContext dataContext;
  private final Presentation presentation;

  public AnActionEvent(DataContext dataContext, Presentation presentation, String place) {
    this.dataContext = dataContext;
    this.presentation = presentation;
  }

  /** An event in a project, as a toolbar button gives it. */
  public AnActionEvent(Project project) {
    this(dataId -> CommonDataKeys.PROJECT.is(dataId) ? project : null, new Presentation(), "");
  }

  /** An event for the action with a copy of its template presentation. */
  public static AnActionEvent createFromAnAction(AnAction action, String place, DataContext dataContext) {
    return new AnActionEvent(dataContext, action.getTemplatePresentation().clone(), place);
  }

  public Project getProject() {
    return getData(CommonDataKeys.PROJECT);
  }

  public <T> T getData(DataKey<T> key) {
    return dataContext.getData(key);
  }

  public Presentation getPresentation() {
    return presentation;
  }
}
