package com.obnerel.tycooncollectibles.compat;

import com.obnerel.tycooncollectibles.data.Pieces;
import com.obnerel.tycooncollectibles.item.CollectibleItem;
import com.obnerel.tycooncollectibles.value.Valuation;
import com.obnerel.tycooncollectibles.world.Issued;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** the collectibles on offer on a day, and the lots made of them */
public final class Lots {
    /** one lot: the piece as it would be handed over, its estimate in cents, and whether
     *  it is the day's grail */
    public record Lot(ItemStack item, long estimate, boolean grail) {}

    private Lots() {}

    /** the pieces born by the day that are neither issued nor held by a seller and have a
     *  positive value. with no server running, issuing and holding are not checked */
    public static List<Pieces.Piece> available(LocalDate day) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // without a server there is no issue record, and the condition below then also skips the
        // seller check.
        Issued issued = server == null ? null : Issued.of(server);
        int d = (int) day.toEpochDay();
        List<Pieces.Piece> out = new ArrayList<>();
        for (Pieces.Piece p : Pieces.get().all())
            if (d >= p.born()
                    && (issued == null || !issued.has(p.id()) && !SellerBridge.held(p.id(), server))
                    && Valuation.cents(p, d) > 0)
                out.add(p);
        return out;
    }

    /** the lot a piece makes, at its value on the day */
    static Lot lot(Pieces.Piece p, LocalDate day, boolean grail) {
        return new Lot(CollectibleItem.of(p),
                Valuation.cents(p, (int) day.toEpochDay()), grail);
    }

    /** up to {count} lots, drawn at random from the available pieces without repeats */
    public static List<Lot> lots(LocalDate day, RandomSource random, int count) {
        List<Pieces.Piece> pool = available(day);
        List<Lot> out = new ArrayList<>();
        while (out.size() < count && !pool.isEmpty())
            out.add(lot(pool.remove(random.nextInt(pool.size())), day, false));
        return out;
    }

    /** the most valuable available piece by its dollar value, or null */
    public static Lot grail(LocalDate day, RandomSource random) {
        int d = (int) day.toEpochDay();
        Pieces.Piece best = null;
        for (Pieces.Piece p : available(day))
            if (best == null || Valuation.dollars(p, d) > Valuation.dollars(best, d)) best = p;
        return best == null ? null : lot(best, day, true);
    }
}
