// Stand-in for the host IDE's script loaded in a debugged virtual machine.
package org.jetbrains.debugger;

public interface Script {
}
