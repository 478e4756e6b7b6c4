/*
 * Filters log calls per category before they reach a single SLF4J logger named PuDragon. Each
 * category is a Marker, and its minimum level is looked up by marker name in a concurrent map,
 * falling back to DEBUG. Each logging method compares that level with its own rank before
 * forwarding, so changing one category leaves the others alone. The underlying logger's
 * configuration still applies after this filter.
 */
package by.FenriVex.pud;

import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

/** 可按同类型控制日志级别的轻量日志工具类。 */
public class PuLogger {

    public static final Marker CORE = MarkerFactory.getMarker("CORE");
    public static final Marker CONFIG = MarkerFactory.getMarker("CONFIG");
    public static final Marker NETWORK = MarkerFactory.getMarker("NETWORK");
    public static final Marker FLIGHT = MarkerFactory.getMarker("FLIGHT");
    public static final Marker OVERLOAD = MarkerFactory.getMarker("OVERLOAD");
    public static final Marker RADIATION = MarkerFactory.getMarker("RADIATION");
    public static final Marker SKILL = MarkerFactory.getMarker("SKILL");
    public static final Marker EFFECT = MarkerFactory.getMarker("EFFECT");
    public static final Marker COMMAND = MarkerFactory.getMarker("COMMAND");
    public static final Marker UPDATE = MarkerFactory.getMarker("UPDATE");
    public static final Marker COMBAT = MarkerFactory.getMarker("COMBAT");
    public static final Marker CLIENT = MarkerFactory.getMarker("CLIENT");

    private static final Logger LOG = LoggerFactory.getLogger("PuDragon");

    /**
     * Keys are marker names, so any Marker with the same name shares an override. Values are
     * always 0 to 4 because setLevel rejects anything else, and they index LEVEL_NAMES.
     */
    private static final ConcurrentHashMap<String, Integer> LEVEL_OVERRIDES = new ConcurrentHashMap<>();
    private static final int DEFAULT_LEVEL = 1; // 0=TRACE,1=DEBUG,2=INFO,3=WARN,4=ERROR

    public static final String[] LEVEL_NAMES = {"TRACE", "DEBUG", "INFO", "WARN", "ERROR"};

    public static int getLevelFor(Marker marker) {
        return LEVEL_OVERRIDES.getOrDefault(marker.getName(), DEFAULT_LEVEL);
    }

    public static void setLevel(Marker marker, int level) {
        // Out-of-range levels are ignored silently, which also keeps the LEVEL_NAMES lookup below
        // in bounds.
        if (level < 0 || level > 4) return;
        LEVEL_OVERRIDES.put(marker.getName(), level);
        LOG.info(CONFIG, "日志级别已更新: {} → {}", marker.getName(), LEVEL_NAMES[level]);
    }

    public static void resetAllLevels() {
        LEVEL_OVERRIDES.clear();
        LOG.info(CONFIG, "所有日志级别已重置为默认");
    }

    public static String getAllLevels() {
        StringBuilder sb = new StringBuilder();
        Marker[] allMarkers = {CORE, CONFIG, NETWORK, FLIGHT, OVERLOAD, RADIATION,
                SKILL, EFFECT, COMMAND, UPDATE, COMBAT, CLIENT};
        for (Marker m : allMarkers) {
            // The § sequences are Minecraft chat formatting codes: the name shows in green, the
            // level in yellow, with a reset after each.
            sb.append("§a").append(m.getName()).append("§r: §e").append(LEVEL_NAMES[getLevelFor(m)]).append("§r  ");
        }
        return sb.toString();
    }

    public static void trace(Marker marker, String msg, Object... args) {
        // Each method passes only when the marker's level is at or below its own rank. For
        // example, with a marker set to 3 (WARN), trace, debug and info are dropped, while warn
        // and error pass.
        if (getLevelFor(marker) <= 0) LOG.trace(marker, msg, args);
    }

    public static void debug(Marker marker, String msg, Object... args) {
        if (getLevelFor(marker) <= 1) LOG.debug(marker, msg, args);
    }

    public static void info(Marker marker, String msg, Object... args) {
        if (getLevelFor(marker) <= 2) LOG.info(marker, msg, args);
    }

    public static void warn(Marker marker, String msg, Object... args) {
        if (getLevelFor(marker) <= 3) LOG.warn(marker, msg, args);
    }

    public static void error(Marker marker, String msg, Object... args) {
        // Error calls always pass this check, since stored levels never exceed 4.
        if (getLevelFor(marker) <= 4) LOG.error(marker, msg, args);
    }

    public static void error(Marker marker, String msg, Throwable t) {
        if (getLevelFor(marker) <= 4) LOG.error(marker, msg, t);
    }
}
