// Stand-in for the host IDE's kind of framework found by detection.
package com.intellij.framework.detection;

public record FrameworkType(String id) {
}
