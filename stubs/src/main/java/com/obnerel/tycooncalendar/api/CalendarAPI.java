// Stand-in for the Tycoon Calendar mod's API: the calendar date is its start date plus the overworld's whole days.
package com.obnerel.tycooncalendar.api;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public final class CalendarAPI {
    private static final DateTimeFormatter LONG = DateTimeFormatter.ofPattern("EEEE, MMMM d, yyyy", Locale.US);
    private static final DateTimeFormatter SHORT = DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US);

    // The date of day 0: the system property tycooncalendar.start (yyyy-mm-dd), else the real date.
    private static LocalDate start = System.getProperty("tycooncalendar.start") != null
            ? LocalDate.parse(System.getProperty("tycooncalendar.start")) : LocalDate.now();

    private CalendarAPI() {}

    /** Sets the calendar's start date (the setting). */
    public static void setStart(LocalDate date) {
        start = date;
    }

    /** Today by the overworld's day time (a client level shares the overworld's time). */
    public static LocalDate today(Level level) {
        if (level instanceof ServerLevel server) level = server.getServer().overworld();
        return start.plusDays(Math.floorDiv(level.getDayTime(), 24000L));
    }

    public static LocalDate today(MinecraftServer server) {
        return today(server.overworld());
    }

    /** e.g. "Tuesday, March 5, 2024". */
    public static Component format(LocalDate date) {
        return Component.literal(LONG.format(date));
    }

    /** e.g. "Mar 5, 2024". */
    public static Component formatShort(LocalDate date) {
        return Component.literal(SHORT.format(date));
    }
}
