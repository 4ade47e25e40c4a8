package com.obnerel.tycooncollectibles.world;

import com.obnerel.tycooncalendar.api.CalendarAPI;
import com.obnerel.tycooncollectibles.item.PieceRef;
import com.obnerel.tycooncollectibles.registry.ModComponents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Real vs replica.  A piece carries the serial recorded for it in
 * {@link Issued} plus an owner list.
 *
 *   no serial, registry already has one   → replica
 *   no serial, registry has none          → granted a fresh serial
 *   serial differs from the registry's    → replica
 *   same serial seen with another token
 *   in the same game tick                 → replica
 *
 * A replica loses its serial and owner list.
 */
public final class Authenticity {

    /**
     * Only the most recent 20 owner entries are kept; older ones are dropped first.
     */
    public static final int MAX_OWNERS = 20;

    public enum Result { NONE, REAL, LEGITIMIZED, REPLICA }

    private Authenticity() {}

    public static boolean isReplica(ItemStack stack) {
        return Boolean.TRUE.equals(stack.get(ModComponents.REPLICA.get()));
    }

    public static List<String> owners(ItemStack stack) {
        List<String> owners = stack.get(ModComponents.OWNERS.get());
        return owners == null ? List.of() : owners;
    }

    /**
     * Reconcile a collectible stack with the world.  Returns what the stack is
     * now; NONE if the stack is not a collectible piece.
     */
    public static Result check(ItemStack stack, MinecraftServer server, Player holder,
                               String token, long gameTime) {
        PieceRef ref = stack.get(ModComponents.PIECE.get());
        if (ref == null || stack.isEmpty()) return Result.NONE;
        // A replica has no serial left to compare, so it stays a replica.
        if (isReplica(stack)) return Result.REPLICA;

        Issued issued = Issued.of(server);
        String recorded = stack.get(ModComponents.SERIAL.get());
        String current = issued.serial(ref.id());

        Result result;
        if (recorded == null) {
            if (current != null) {
                return makeReplica(stack);   // another copy already holds the serial
            }
            // No serial recorded for this piece yet: grant a fresh one.
            current = UUID.randomUUID().toString();
            issued.setSerial(ref.id(), current);
            stack.set(ModComponents.SERIAL.get(), current);
            result = Result.LEGITIMIZED;
        } else if (!recorded.equals(current)) {
            return makeReplica(stack);       // serial mismatch: forged or old copy
        } else {
            result = Result.REAL;
            // The same serial verified with a different token in the same
            // game tick can only come from two live copies.
            if (token != null) {
                Seen prev = SEEN.get(recorded);
                // Only a different token in the same tick counts; the same token checking again in
                // that tick stays REAL.
                if (prev != null && prev.time() == gameTime && !prev.token().equals(token)) {
                    return makeReplica(stack);
                }
                // Once more than 4096 serials are recorded the whole map is emptied before the
                // put, so it never holds more than 4097 entries.
                if (SEEN.size() > 4096) SEEN.clear();   // bounded
                SEEN.put(recorded, new Seen(token, gameTime));
            }
        }
        // Reached only for REAL or LEGITIMIZED; replicas return early and are neither marked nor
        // given an owner.
        issued.mark(ref.id());
        // Block checks pass a null holder and token, so they record no owner and skip the
        // same-tick test.
        if (holder != null && holder.level() instanceof ServerLevel world) {
            addOwner(stack, holder.getGameProfile().getName(), CalendarAPI.today(world).getYear());
        }
        return result;
    }

    /**
     * Settle a piece held in a block; only on the server side.
     */
    public static void checkInBlock(ItemStack stack, Level level) {
        if (level instanceof ServerLevel serverLevel && stack.has(ModComponents.PIECE.get()))
            check(stack, serverLevel.getServer(), null, null, serverLevel.getGameTime());
    }

    private static final Map<String, Seen> SEEN = new HashMap<>();

    private record Seen(String token, long time) {}

    static Result makeReplica(ItemStack stack) {
        stack.set(ModComponents.REPLICA.get(), true);
        stack.remove(ModComponents.SERIAL.get());   // inert from here on
        stack.remove(ModComponents.OWNERS.get());
        return Result.REPLICA;
    }

    public static void addOwner(ItemStack stack, String name, int year) {
        List<String> old = owners(stack);
        String suffix = "–: " + name;
        // A holder who is already the latest entry is not added again, whatever the year; e.g.
        // year 12 gives the entry "12–: " followed by the name.
        if (!old.isEmpty() && old.get(old.size() - 1).endsWith(suffix)) return;
        List<String> next = new ArrayList<>(old);
        next.add(year + suffix);
        while (next.size() > MAX_OWNERS) next.remove(0);
        stack.set(ModComponents.OWNERS.get(), List.copyOf(next));
    }

    /** Forgets all recorded same-tick verifications. */
    public static void clearSeen() { SEEN.clear(); }
}
