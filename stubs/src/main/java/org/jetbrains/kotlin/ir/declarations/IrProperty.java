// Stand-in for the Kotlin compiler's IR property declaration: only the type is used.
package org.jetbrains.kotlin.ir.declarations;

public interface IrProperty {
}
