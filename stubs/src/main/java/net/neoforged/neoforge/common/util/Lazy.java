// Stand-in for NeoForge 21.1: Lazy, written from what the mod calls.
package net.neoforged.neoforge.common.util;

import java.util.function.Supplier;

/** Computes its value on the first get() and keeps it. */
public final class Lazy<T> implements Supplier<T> {
    private Supplier<T> factory;
    private T value;

    private Lazy(Supplier<T> factory) {
        this.factory = factory;
    }

    public static <T> Lazy<T> of(Supplier<T> factory) {
        return new Lazy<>(factory);
    }

    @Override
    public synchronized T get() {
        if (factory != null) {
            value = factory.get();
            factory = null;
        }
        return value;
    }
}
