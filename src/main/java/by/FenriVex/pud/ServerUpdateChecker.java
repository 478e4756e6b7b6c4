/*
 * Checks for a newer release on a background thread and shares the outcome through volatile static
 * fields read by the query methods. Each check resets the result fields, fetches a JSON document
 * with up to three attempts, and takes a version string from the first field present. It then
 * compares that string numerically with the running version. A newer version causes one chat
 * notice to players with permission level 2, run on the server thread, and the notified flag
 * suppresses further notices until forceCheck clears it.
 */
package by.FenriVex.pud;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * 服务端更新检查器。
 *
 * <ul>
 *   <li>在后台线程中获取 {@code update.json} 检查版本（最多尝试 3 次，每次间隔 5 秒）</li>
 *   <li>若发现新版本，在聊天栏通知所有拥有 OP 权限（permission level ≥ 2）的在线玩家</li>
 * </ul>
 */
public class ServerUpdateChecker {

    /**
     * This stays false while a check runs. It becomes true after a parsed response, a non-200
     * status, or the last failed attempt.
     */
    private static volatile boolean checkDone = false;
    private static volatile boolean hasUpdate = false;
    private static volatile String latestVersion = "";
    private static volatile String checkError = null;
    /**
     * Once set, this also lets checkForUpdate pass its early-return guard and start a new check.
     */
    private static volatile boolean notified = false;

    private static final int MAX_RETRIES = 3;
    private static final long RETRY_DELAY_MS = 5000;
    private static final String UPDATE_URL =
            "https://updates.example/pudragon/update.json";

    // ── 公共 API ────────────────────────────────────────────────────────

    /** 在独立线程中异步检查更新，结果可通过查询方法获取。 */
    public static void checkForUpdate(MinecraftServer server) {
        // 避免重复检查
        if (checkDone && !notified) return;
        // Execution reaches this point when the last finished check produced no notice-free
        // result, for example on the first call, after a notice, or while a check is still
        // running. The result fields are reset so readers see a check in progress.
        checkDone = false;
        hasUpdate = false;
        latestVersion = "";
        checkError = null;

        new Thread(() -> {
            for (int attempt = 1; attempt <= MAX_RETRIES; attempt++) {
                try {
                    // The pud.serverUpdateUrl system property overrides the default address. It is
                    // read again on every attempt.
                    URI uri = new URI(System.getProperty("pud.serverUpdateUrl", UPDATE_URL));
                    HttpURLConnection conn = (HttpURLConnection) uri.toURL().openConnection();
                    // Each attempt is bounded by 8-second connect and read timeouts. Failed
                    // attempts are separated by a 5-second wait, and there is no wait after the
                    // last one.
                    conn.setConnectTimeout(8000);
                    conn.setReadTimeout(8000);
                    conn.setRequestProperty("User-Agent", "PuDragon-Server-Updater");
                    // A non-200 response ends the thread immediately with "HTTP <code>" as the
                    // error and no retry, unlike exceptions, which do retry.
                    if (conn.getResponseCode() == 200) {
                        StringBuilder sb = new StringBuilder();
                        try (BufferedReader reader = new BufferedReader(
                                new InputStreamReader(conn.getInputStream()))) {
                            String line;
                            while ((line = reader.readLine()) != null) sb.append(line);
                        }

                        // Fields are tried in this order: latest_version, version, tag_name, then
                        // promos "1.21.1-latest" or "latest". A response that is not a JSON object
                        // throws and counts as a failed attempt.
                        JsonObject json = JsonParser.parseString(sb.toString()).getAsJsonObject();
                        String latest = null;
                        if (json.has("latest_version")) {
                            latest = json.get("latest_version").getAsString();
                        } else if (json.has("version")) {
                            latest = json.get("version").getAsString();
                        } else if (json.has("tag_name")) {
                            latest = json.get("tag_name").getAsString();
                        } else {
                            JsonObject promos = json.getAsJsonObject("promos");
                            if (promos != null) {
                                if (promos.has("1.21.1-latest")) {
                                    latest = promos.get("1.21.1-latest").getAsString();
                                } else if (promos.has("latest")) {
                                    latest = promos.get("latest").getAsString();
                                }
                            }
                        }

                        // If no field yields a non-empty value, the check still ends as done, with
                        // no error and no update.
                        if (latest != null && !latest.isEmpty()) {
                            // A leading "v" is removed, so "v2.1.0" is stored as "2.1.0".
                            latestVersion = latest.startsWith("v") ? latest.substring(1) : latest;
                            String current = Pu_Dragon.getVersion();
                            hasUpdate = compareVersions(latestVersion, current) > 0;
                        }

                        checkDone = true;
                        break; // 成功，退出重试循环
                    } else {
                        checkError = "HTTP " + conn.getResponseCode();
                        conn.disconnect();
                        checkDone = true;
                        return;
                    }
                } catch (Exception e) {
                    Pu_Dragon.LOGGER.warn("更新检查第{}/{}次失败: {}", attempt, MAX_RETRIES, sanitizeError(e.getMessage()));
                    if (attempt < MAX_RETRIES) {
                        try {
                            Thread.sleep(RETRY_DELAY_MS);
                        } catch (InterruptedException ie) {
                            Thread.currentThread().interrupt();
                            // An interrupt during the wait stops retrying. In that case checkDone
                            // stays false and checkError stays null.
                            break;
                        }
                    } else {
                        checkError = sanitizeError(e.getMessage());
                        checkDone = true;
                    }
                }
            }

            // 有更新 → 通知具有 OP 权限的玩家
            if (hasUpdate && !notified) {
                // The flag is set before the chat task is queued, and it is set even when server
                // is null, so no later check notifies until forceCheck clears it.
                notified = true;
                if (server != null) {
                    // The player list and chat belong to the server thread, so the notice is
                    // handed to it.
                    String version = latestVersion;
                    // Capturing the version in a local keeps the message tied to this check even
                    // if a later check resets latestVersion before the task runs.
                    server.execute(() -> {
                        List<ServerPlayer> ops = server.getPlayerList().getPlayers().stream()
                                .filter(p -> p.hasPermissions(2))
                                .toList();
                        for (ServerPlayer op : ops) {
                            op.displayClientMessage(Component.literal(
                                    "§6[服务端更新提醒] §ePu Dragon §a新版本 §bv" + version +
                                            " §e已发布！§7（请手动更新服务端）"), false);
                        }
                        Pu_Dragon.LOGGER.info("检测到新版本 v{}，已通知 {} 名管理员", version, ops.size());
                    });
                }
            }
        }, "PuDragon-ServerUpdate").start();
    }

    /** 将原始异常信息转换为用户友好的错误描述（不暴露技术细节）。 */
    private static String sanitizeError(String raw) {
        // Patterns are tested in order and the first match wins. For example, "Connection timed
        // out" matches the timeout case before the "connect" case is reached.
        if (raw == null || raw.isEmpty()) return "未知错误";
        String lower = raw.toLowerCase();
        if (lower.contains("timeout") || lower.contains("timed out")) return "连接超时";
        if (lower.contains("refused") || lower.contains("connect")) return "无法连接到更新服务器";
        if (lower.contains("unknownhost") || lower.contains("dns")) return "无法解析服务器地址";
        if (lower.contains("404") || lower.contains("not found")) return "更新文件不存在";
        if (lower.contains("403") || lower.contains("forbidden")) return "访问被拒绝";
        if (lower.contains("500") || lower.contains("502") || lower.contains("503")) return "更新服务器暂时不可用";
        if (lower.contains("ssl") || lower.contains("certificate")) return "安全连接错误";
        if (lower.contains("io") || lower.contains("broken pipe")) return "网络连接失败";
        return "检查更新失败";
    }

    /** 强制重新检查（重置通知状态）。 */
    public static void forceCheck(MinecraftServer server) {
        // Clearing both flags lets the guard in checkForUpdate pass and allows a fresh notice.
        notified = false;
        checkDone = false;
        checkForUpdate(server);
    }

    // ── 查询 API ────────────────────────────────────────────────────────

    public static boolean isCheckDone() { return checkDone; }
    public static boolean hasUpdate() { return hasUpdate; }
    public static String getLatestVersion() { return latestVersion; }
    public static String getCheckError() { return checkError; }

    /**
     * 语义化版本比较。
     *
     * @return 正数表示 {@code v1 > v2}，负数表示 {@code v1 < v2}，0 表示相等
     */
    private static int compareVersions(String v1, String v2) {
        try {
            // Every character other than digits and dots is stripped, then the segments are
            // compared numerically, with a missing segment counting as 0. For example, "1.2.10" vs
            // "1.2.9" returns 10 - 9 = 1, and "1.2" vs "1.2.0" returns 0. "unknown" strips to an
            // empty string, and parsing it throws, so the result is 0 and no update is reported.
            String[] parts1 = v1.replaceAll("[^0-9.]", "").split("\\.");
            String[] parts2 = v2.replaceAll("[^0-9.]", "").split("\\.");
            int len = Math.max(parts1.length, parts2.length);
            for (int i = 0; i < len; i++) {
                int n1 = i < parts1.length ? Integer.parseInt(parts1[i]) : 0;
                int n2 = i < parts2.length ? Integer.parseInt(parts2[i]) : 0;
                if (n1 != n2) return n1 - n2;
            }
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /** 当前检查状态的显示文本。 */
    public static String getStatusText() {
        // Text is chosen in this order: in progress, error, update available, then up to date.
        // Each string carries a Minecraft colour code.
        if (!checkDone) return "§7⏳ 检查中...";
        if (checkError != null) return "§c⚠ " + checkError;
        if (hasUpdate) return "§c⚠ v" + latestVersion + " 可用！";
        return "§a✔ 已是最新";
    }
}
