// Stand-in for the host IDE's debugged virtual machine.
package org.jetbrains.debugger;

public interface Vm {
}
