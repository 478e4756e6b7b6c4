// Stand-in for Minecraft 1.21.1: AdvancementProgress, written from what the mod calls.
package net.minecraft.advancements;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Which criteria of one advancement a player has; done when all are granted. */
public class AdvancementProgress {
    private final Map<String, Boolean> criteria = new LinkedHashMap<>();

    public AdvancementProgress(List<String> criteria) {
        for (String c : criteria) this.criteria.put(c, false);
    }

    /**
     * Done only when every criterion is granted, whereas Minecraft's requirements can let any one
     * criterion of a group count.
     */
    public boolean isDone() { return !criteria.containsValue(false); }

    /** False when the criterion is unknown or already granted. */
    public boolean grantProgress(String criterion) {
        if (!Boolean.FALSE.equals(criteria.get(criterion))) return false;
        criteria.put(criterion, true);
        return true;
    }

    public List<String> getCompletedCriteria() {
        return criteria.keySet().stream().filter(criteria::get).toList();
    }

    public Iterable<String> getRemainingCriteria() {
        return criteria.keySet().stream().filter(c -> !criteria.get(c)).toList();
    }
}
