// Stand-in for the Money mod's API: player accounts in cents, kept in the server's saved data.
package com.obnerel.money.api;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.saveddata.SavedData;

public final class MoneyAPI {
    /** Whether a withdrawal went through. */
    public record Result(boolean success) {}

    private MoneyAPI() {}

    public static AccountId accountOf(Player player) {
        return AccountId.ofPlayer(player.getUUID());
    }

    public static long balance(MinecraftServer server, AccountId account) {
        return accounts(server).get(account);
    }

    public static void deposit(MinecraftServer server, AccountId account, long cents, String source) {
        if (cents > 0) accounts(server).add(account, cents);
    }

    /** Takes the amount only if the account holds it all. */
    public static Result withdraw(MinecraftServer server, AccountId account, long cents, String sink) {
        Accounts accounts = accounts(server);
        if (cents < 0 || accounts.get(account) < cents) return new Result(false);
        accounts.add(account, -cents);
        return new Result(true);
    }

    /** Gives back an amount taken earlier. */
    public static void refund(MinecraftServer server, AccountId account, long cents) {
        if (cents > 0) accounts(server).add(account, cents);
    }

    /** Shows an online owner the current balance (the real mod updates its HUD). */
    public static void sync(MinecraftServer server, AccountId account) {
        ServerPlayer player = server.getPlayerList().getPlayer(account.player());
        if (player != null) player.displayClientMessage(Component.literal(format(balance(server, account))), true);
    }

    /** Cents as dollars with thousands separators, e.g. $1,265,000.00. */
    public static String format(long cents) {
        long abs = Math.abs(cents);
        return (cents < 0 ? "-" : "") + String.format(Locale.US, "$%,d.%02d", abs / 100, abs % 100);
    }

    private static Accounts accounts(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(Accounts::new, Accounts::load, null), "money_accounts");
    }

    /** The balances by account id. */
    private static final class Accounts extends SavedData {
        private final Map<String, Long> balances = new TreeMap<>();

        long get(AccountId account) {
            return balances.getOrDefault(account.toString(), 0L);
        }

        void add(AccountId account, long cents) {
            balances.merge(account.toString(), cents, Long::sum);
            setDirty();
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            balances.forEach(tag::putLong);
            return tag;
        }

        static Accounts load(CompoundTag tag, HolderLookup.Provider registries) {
            Accounts accounts = new Accounts();
            for (String key : tag.getAllKeys()) accounts.balances.put(key, tag.getLong(key));
            return accounts;
        }
    }
}
