// Stand-in for Create's AssemblyException: why a contraption could not assemble.
package com.simibubi.create.content.contraptions;

import net.minecraft.network.chat.Component;

public class AssemblyException extends Exception {
    public final Component component;

    public AssemblyException(Component component) {
        super(component.getString());
        this.component = component;
    }
}
