// Stand-in for the host IDE's connection to a debugged virtual machine.
package org.jetbrains.debugger.connection;

import org.jetbrains.debugger.Vm;

public abstract class RemoteVmConnection<VmT extends Vm> {
}
