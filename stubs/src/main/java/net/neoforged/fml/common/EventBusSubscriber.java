// Stand-in for FML's @EventBusSubscriber: static @SubscribeEvent methods of the class are subscribed at load.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.neoforged.api.distmarker.Dist;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventBusSubscriber {
    /** The sides on which the class is subscribed. */
    Dist[] value() default {Dist.CLIENT, Dist.DEDICATED_SERVER};

    /** The owning mod; empty means the mod whose file holds the class. */
    String modid() default "";

    /** Which bus; BOTH (the default) picks per method by the event type. */
    Bus bus() default Bus.BOTH;

    enum Bus {
        /** NeoForge.EVENT_BUS. */
        GAME,
        /** The mod's own bus. */
        MOD,
        /** Per method: IModBusEvent events to the mod bus, others to the game bus. */
        BOTH
    }
}
