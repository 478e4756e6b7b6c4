// Stand-in for Minecraft 1.21.1: Attribute, written from what the mod calls.
package net.minecraft.world.entity.ai.attributes;

/** A numeric trait of living entities: its default base value and the range its value is kept in. */
public class Attribute {
    private final String descriptionId;
    private final double defaultValue, min, max;

    /**
     * Vanilla keeps min and max in its RangedAttribute subclass; here every Attribute carries
     * them.
     */
    public Attribute(String descriptionId, double defaultValue, double min, double max) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
    }

    public String getDescriptionId() { return descriptionId; }
    public double getDefaultValue() { return defaultValue; }
    public double sanitizeValue(double value) { return Double.isNaN(value) ? min : Math.max(min, Math.min(max, value)); }
}
