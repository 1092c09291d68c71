// Stand-in for the host IDE's virtual machine debugged over the Chrome protocol.
package org.jetbrains.wip;

import org.jetbrains.debugger.Vm;

public interface WipVm extends Vm {
}
