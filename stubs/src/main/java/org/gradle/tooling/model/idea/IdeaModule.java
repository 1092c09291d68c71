// Stand-in for the Gradle tooling API's module model handed to project resolvers.
package org.gradle.tooling.model.idea;

public interface IdeaModule {
}
