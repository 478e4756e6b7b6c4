// Stand-in for Minecraft 1.21.1: OptionInstance, written from what the mod calls.
package net.minecraft.client;

import java.util.function.UnaryOperator;

/** One setting: its value, kept in range by the option's own check. */
public class OptionInstance<T> {
    private final String caption;
    private final UnaryOperator<T> validator;
    private T value;

    public OptionInstance(String caption, T initialValue, UnaryOperator<T> validator) {
        this.caption = caption;
        this.validator = validator;
        this.value = validator.apply(initialValue);
    }

    public String getCaption() { return caption; }
    public T get() { return value; }
    /**
     * The validator's result is kept; Minecraft's option instead logs an error and falls back to
     * its initial value when a value is out of range.
     */
    public void set(T value) { this.value = validator.apply(value); }
}
