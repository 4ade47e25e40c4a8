// Stand-in for NeoForge's NeoForge class: the game event bus (the real net.neoforged:bus).
package net.neoforged.neoforge.common;

import java.util.function.Consumer;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

public final class NeoForge {
    /** The game bus; a delegate so that each host start gets fresh listeners. */
    public static final IEventBus EVENT_BUS = new GameBus();

    private NeoForge() {
    }

    /** Host side: drops every listener of the game bus (a new host in the same JVM starts clean). */
    public static void resetEventBus() {
        ((GameBus) EVENT_BUS).bus = newBus();
    }

    private static IEventBus newBus() {
        return BusBuilder.builder().classChecker(type -> {
            if (IModBusEvent.class.isAssignableFrom(type))
                throw new IllegalArgumentException(type + " is a mod bus event, not a game bus event");
        }).build();
    }

    /**
     * NeoForge builds its game bus once and keeps it for the whole JVM, with nothing to reset it;
     * here every method forwards to a bus that resetEventBus can swap out.
     */
    private static final class GameBus implements IEventBus {
        volatile IEventBus bus = newBus();

        public void register(Object target) { bus.register(target); }
        public void unregister(Object target) { bus.unregister(target); }
        public <T extends Event> T post(T event) { return bus.post(event); }
        public <T extends Event> T post(EventPriority phase, T event) { return bus.post(phase, event); }
        public void start() { bus.start(); }
        public <T extends Event> void addListener(Consumer<T> l) { bus.addListener(l); }
        public <T extends Event> void addListener(Class<T> c, Consumer<T> l) { bus.addListener(c, l); }
        public <T extends Event> void addListener(EventPriority p, Consumer<T> l) { bus.addListener(p, l); }
        public <T extends Event> void addListener(EventPriority p, Class<T> c, Consumer<T> l) { bus.addListener(p, c, l); }
        public <T extends Event> void addListener(EventPriority p, boolean rc, Consumer<T> l) { bus.addListener(p, rc, l); }
        public <T extends Event> void addListener(EventPriority p, boolean rc, Class<T> c, Consumer<T> l) { bus.addListener(p, rc, c, l); }
        public <T extends Event> void addListener(boolean rc, Consumer<T> l) { bus.addListener(rc, l); }
        public <T extends Event> void addListener(boolean rc, Class<T> c, Consumer<T> l) { bus.addListener(rc, c, l); }
    }
}
