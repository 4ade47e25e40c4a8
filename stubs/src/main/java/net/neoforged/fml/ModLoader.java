// Stand-in for FML's ModLoader: posts mod-bus events to every loaded mod's bus.
package net.neoforged.fml;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public final class ModLoader {
    private ModLoader() {
    }

    public static <T extends Event & IModBusEvent> void postEvent(T event) {
        if (ModList.get() == null) return;
        for (ModContainer c : ModList.get().getContainers()) {
            if (c.getEventBus() != null) c.getEventBus().post(event);
        }
    }
}
