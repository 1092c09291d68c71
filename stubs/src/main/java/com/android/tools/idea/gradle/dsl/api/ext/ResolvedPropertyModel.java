// Stand-in for the host IDE's resolved value of a build-file property.
package com.android.tools.idea.gradle.dsl.api.ext;

public record ResolvedPropertyModel(String valueAsString) {
}
