// Stand-in for the Gradle API's tasks of a project.
package org.gradle.api.tasks;

import org.gradle.api.Task;

import java.util.Collection;

public interface TaskContainer extends Collection<Task> {
}
