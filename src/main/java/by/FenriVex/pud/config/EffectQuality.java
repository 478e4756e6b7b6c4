/*
 * Defines three effect quality tiers, each pairing a numeric level with a display name that
 * toString returns.
 */
package by.FenriVex.pud.config;

public enum EffectQuality {
    LOW(0, "低"),
    MEDIUM(1, "中"),
    HIGH(2, "高");

    public final int level;
    public final String displayName;

    EffectQuality(int level, String displayName) {
        this.level = level;
        this.displayName = displayName;
    }

    public static EffectQuality fromLevel(int level) {
        for (EffectQuality q : values()) {
            if (q.level == level) return q;
        }
        // Unknown levels, such as 3 or -1, fall back to MEDIUM.
        return MEDIUM;
    }

    @Override
    public String toString() { return displayName; }
}
