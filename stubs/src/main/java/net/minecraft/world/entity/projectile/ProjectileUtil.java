// Stand-in for Minecraft 1.21.1: ProjectileUtil, written from what the mod calls.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class ProjectileUtil {
    /**
     * The entity (other than the shooter) in the search box whose box, grown by 0.3, the segment
     * from-to meets first; null when it meets none.
     */
    public static EntityHitResult getEntityHitResult(Level level, Entity shooter, Vec3 from, Vec3 to, AABB searchBox, Predicate<Entity> filter) {
        EntityHitResult best = null;
        double bestT = Double.MAX_VALUE;
        for (Entity e : level.getEntitiesOfClass(Entity.class, searchBox, filter)) {
            if (e == shooter) continue;
            double t = clip(e.getBoundingBox().inflate(0.3), from, to);
            if (t < bestT) {
                bestT = t;
                best = new EntityHitResult(e, from.lerp(to, t));
            }
        }
        return best;
    }

    /** Fraction (0..1) along from-to where it enters the box, or MAX_VALUE if it misses. */
    private static double clip(AABB box, Vec3 from, Vec3 to) {
        double[] o = {from.x, from.y, from.z}, d = {to.x - from.x, to.y - from.y, to.z - from.z};
        double[] min = {box.minX, box.minY, box.minZ}, max = {box.maxX, box.maxY, box.maxZ};
        double enter = 0, exit = 1;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1.0E-9) {
                if (o[i] < min[i] || o[i] > max[i]) return Double.MAX_VALUE;
                continue;
            }
            double t1 = (min[i] - o[i]) / d[i], t2 = (max[i] - o[i]) / d[i];
            enter = Math.max(enter, Math.min(t1, t2));
            exit = Math.min(exit, Math.max(t1, t2));
            if (enter > exit) return Double.MAX_VALUE;
        }
        return enter;
    }
}
