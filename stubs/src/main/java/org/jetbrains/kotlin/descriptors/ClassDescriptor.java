// Stand-in for the Kotlin compiler's class descriptor: only the type is used.
package org.jetbrains.kotlin.descriptors;

public interface ClassDescriptor {
}
