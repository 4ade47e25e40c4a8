// Stand-in for NeoForge's game test server: runs the mod's @GameTest methods on a host and reports each.
package net.neoforged.neoforge.gametest;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.host.Host;

public final class GameTestServer {
    /** Each test's area: a cube of this size at its own origin, this far from the next. */
    private static final int SIZE = 16, SPACING = 64;

    private GameTestServer() {
    }

    public record Result(String name, boolean passed, String message) {
        @Override
        public String toString() {
            return passed ? name + " PASS" : name + " FAIL: " + message;
        }
    }

    /** Runs every test on a fresh world in {@code args[0]} (default run/gametest); exit code 1 on any failure. */
    public static void main(String[] args) {
        Path runDir = Path.of(args.length > 0 ? args[0] : "run/gametest");
        deleteTree(runDir); // a new world each run, as the game test server makes one
        List<Result> results;
        try (Host host = Host.start(runDir, true)) {
            results = runAll(host);
        }
        long failed = results.stream().filter(r -> !r.passed()).count();
        System.out.println((results.size() - failed) + " passed, " + failed + " failed");
        System.out.flush();
        System.exit(failed > 0 ? 1 : 0);
    }

    /** The @GameTest methods of the mod's @GameTestHolder classes, by class and method name. */
    public static List<Method> tests(Host host) {
        List<Method> tests = new ArrayList<>();
        for (Class<?> holder : host.modClasses(GameTestHolder.class)) {
            for (Method m : holder.getDeclaredMethods()) {
                if (!m.isAnnotationPresent(GameTest.class)) continue;
                if (!Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 1
                        || m.getParameterTypes()[0] != GameTestHelper.class)
                    throw new IllegalStateException("@GameTest " + m + " must be static and take a GameTestHelper");
                tests.add(m);
            }
        }
        tests.sort(Comparator.comparing((Method m) -> m.getDeclaringClass().getName()).thenComparing(Method::getName));
        return tests;
    }

    /** Runs all tests in turn, printing each result as it comes. */
    public static List<Result> runAll(Host host) {
        List<Result> results = new ArrayList<>();
        List<Method> tests = tests(host);
        for (int i = 0; i < tests.size(); i++) {
            Result r = run(host, tests.get(i), new BlockPos(i * SPACING, 100, 0));
            System.out.println(r);
            results.add(r);
        }
        return results;
    }

    /** Runs one test with a helper on a cleared area at the origin. */
    public static Result run(Host host, Method test, BlockPos origin) {
        String name = test.getDeclaringClass().getSimpleName() + "." + test.getName();
        ServerLevel level = host.server().overworld();
        clear(level, origin);
        GameTestHelper helper = new GameTestHelper(level, origin);
        try {
            test.setAccessible(true);
            test.invoke(null, helper);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            String msg = cause.getMessage() != null ? cause.getMessage() : cause.toString();
            if (!(cause instanceof net.minecraft.gametest.framework.GameTestAssertException)) {
                msg = cause + at(cause);
            }
            return new Result(name, false, msg);
        } catch (ReflectiveOperationException e) {
            return new Result(name, false, e.toString());
        }
        return helper.hasSucceeded() ? new Result(name, true, "") : new Result(name, false, "did not succeed");
    }

    /** Where an unexpected exception came from (its first frame). */
    private static String at(Throwable t) {
        StackTraceElement[] st = t.getStackTrace();
        return st.length == 0 ? "" : " at " + st[0];
    }

    private static void clear(ServerLevel level, BlockPos origin) {
        for (int x = 0; x < SIZE; x++)
            for (int y = 0; y < SIZE; y++)
                for (int z = 0; z < SIZE; z++) {
                    BlockPos p = origin.offset(x, y, z);
                    if (!level.getBlockState(p).isAir()) level.setBlock(p, Blocks.AIR.defaultBlockState(), 3);
                }
    }

    private static void deleteTree(Path dir) {
        if (!Files.exists(dir)) return;
        try (Stream<Path> walk = Files.walk(dir)) {
            for (Path p : walk.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
