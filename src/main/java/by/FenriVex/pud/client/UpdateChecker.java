/*
 * Fetches a remote JSON version descriptor on a background daemon thread, picks a version string
 * from one of several layouts and compares it with the running mod version. Results sit in
 * volatile static fields that the game thread reads through the getters, getStatusText and
 * getStatusColor. The worker sets checkDone after the other result fields on each path, so readers
 * see "checking" until it finishes. When a newer version is first found while a player exists, one
 * chat message is queued on the client thread. Raw error text is turned into short user messages
 * by keyword matching.
 */
package by.FenriVex.pud.client;

import by.FenriVex.pud.Pu_Dragon;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class UpdateChecker {
    
    /**
     * Volatile because the worker thread writes these fields and the game thread reads them.
     */
    private static volatile String latestVersion = "";
    private static volatile boolean checkDone = false;
    private static volatile boolean hasUpdate = false;
    private static volatile String checkError = null;
    private static volatile boolean notified = false;
    
    private static final String UPDATE_URL = "https://updates.example/pudragon/main/update.json";
    
    public static void checkForUpdate() {
        checkForUpdate(false);
    }
    
    public static void checkForUpdate(boolean force) {
        // Only a finished check stops a repeat call; while one is still running checkDone is
        // false, so another call starts another thread.
        if (checkDone && !force) return;
        
        // Clears earlier results so the status reads "checking" until the new thread finishes;
        // notified is kept.
        if (force) {
            checkDone = false;
            hasUpdate = false;
            checkError = null;
            latestVersion = "";
        }
        
        Thread thread = new Thread(() -> {
            try {
                // The system property pud.updateUrl, when set, replaces the built-in address.
                URI uri = new URI(System.getProperty("pud.updateUrl", UPDATE_URL));
                HttpURLConnection conn = (HttpURLConnection) uri.toURL().openConnection();
                // Timeouts of 15 s for connect and read; when they expire, the exception is caught
                // below.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setRequestProperty("User-Agent", "PuDragon-Mod-UpdateChecker");
                
                int responseCode = conn.getResponseCode();
                // A non-200 code is stored as "HTTP <code>", which toFriendlyError later matches,
                // for example to the 404 message.
                if (responseCode != 200) {
                    conn.disconnect();
                    checkError = "HTTP " + responseCode;
                    checkDone = true;
                    return;
                }
                
                StringBuilder sb = new StringBuilder();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                }
                
                JsonObject json = JsonParser.parseString(sb.toString()).getAsJsonObject();
                
                String latest = null;
                
                // Lookup order is latest_version, version, tag_name, and then a promos object
                // keyed by "<game version>-latest" or "latest".
                if (json.has("latest_version")) {
                    latest = json.get("latest_version").getAsString();
                } else if (json.has("version")) {
                    latest = json.get("version").getAsString();
                } else if (json.has("tag_name")) {
                    latest = json.get("tag_name").getAsString();
                } else {
                    // In Gson this returns null when the member is missing, and a non-object
                    // member throws, which the outer catch handles.
                    JsonObject promos = json.getAsJsonObject("promos");
                    if (promos != null) {
                        String mcVersion = "1.21.1";
                        if (promos.has(mcVersion + "-latest")) {
                            latest = promos.get(mcVersion + "-latest").getAsString();
                        } else if (promos.has("latest")) {
                            latest = promos.get("latest").getAsString();
                        }
                    }
                }
                
                if (latest != null && !latest.isEmpty()) {
                    // A leading "v" is dropped, so "v1.2.3" is stored and compared as "1.2.3".
                    latestVersion = latest.startsWith("v") ? latest.substring(1) : latest;
                    
                    String current = Pu_Dragon.getVersion();
                    // An "unknown" or empty current version counts as an available update.
                    if (!"unknown".equals(current) && !current.isEmpty()) {
                        hasUpdate = compareVersions(latestVersion, current) > 0;
                    } else {
                        hasUpdate = true;
                        Pu_Dragon.LOGGER.warn("当前版本号未知(unknown)，视为有新版本可用");
                    }
                } else {
                    Pu_Dragon.LOGGER.warn("远程更新检查未返回有效版本号");
                }
                
                checkDone = true;
                
                // notified is never reset, so the chat message appears at most once per session,
                // even across forced rechecks. If no player exists at that moment, a later check
                // shows it. The chat belongs to the game thread, so the message is handed to it.
                if (hasUpdate && !notified) {
                    Minecraft mc = Minecraft.getInstance();
                    if (mc.player != null) {
                        notified = true;
                        String version = latestVersion;
                        mc.execute(() -> {
                            if (mc.player != null) mc.player.displayClientMessage(
                                Component.translatable("gui.pud.update.new_version", version),
                                false
                            );
                        });
                    }
                }
                
            } catch (Exception e) {
                checkError = e.getMessage();
                checkDone = true;
            }
        });
        // A daemon thread does not keep the JVM alive if the request is still pending at exit.
        thread.setDaemon(true);
        thread.setName("PuDragon-UpdateChecker");
        thread.start();
    }
    
    /**
     * Strips every character except digits and dots, then compares the dot-separated numbers left
     * to right, with missing parts counting as 0. For example, "1.10" against "1.9" gives 10 - 9 =
     * 1, so the first is newer. Empty input or a parse failure such as an overflowing segment
     * returns 0, which the caller treats as no update.
     */
    private static int compareVersions(String v1, String v2) {
        try {
            String clean1 = v1.replaceAll("[^0-9.]", "");
            String clean2 = v2.replaceAll("[^0-9.]", "");
            
            if (clean1.isEmpty() || clean2.isEmpty()) {
                Pu_Dragon.LOGGER.warn("版本号格式无效: v1='{}'(clean='{}'), v2='{}'(clean='{}')", 
                    v1, clean1, v2, clean2);
                return 0;
            }
            
            String[] parts1 = clean1.split("\\.");
            String[] parts2 = clean2.split("\\.");
            int len = Math.max(parts1.length, parts2.length);
            for (int i = 0; i < len; i++) {
                String s1 = i < parts1.length ? parts1[i] : "0";
                String s2 = i < parts2.length ? parts2[i] : "0";
                // An empty segment, as in "1..2", counts as 0.
                if (s1.isEmpty()) s1 = "0";
                if (s2.isEmpty()) s2 = "0";
                int n1 = Integer.parseInt(s1);
                int n2 = Integer.parseInt(s2);
                if (n1 != n2) return n1 - n2;
            }
            return 0;
        } catch (Exception e) {
            Pu_Dragon.LOGGER.warn("版本比较异常: v1='{}', v2='{}', error={}", v1, v2, e.getMessage());
            return 0;
        }
    }
    
    public static String getLatestVersion() {
        return latestVersion;
    }
    
    public static boolean isCheckDone() {
        return checkDone;
    }
    
    public static boolean hasUpdate() {
        return hasUpdate;
    }
    
    public static String getCheckError() {
        return checkError;
    }
    
    /**
     * Checks the lowercased raw text against keyword groups in a fixed order, and the first match
     * wins. Otherwise it removes dotted class-like names, cuts the rest to 30 characters plus
     * "...", and falls back to a generic message if nothing remains.
     */
    private static String toFriendlyError(String raw) {
        if (raw == null) return "未知错误";
        
        String lower = raw.toLowerCase();
        
        if (lower.contains("connectexception") || lower.contains("connection refused") || lower.contains("connect refused")) {
            return "无法连接到更新服务器，请检查网络或代理设置";
        }
        if (lower.contains("unknownhost") || lower.contains("dns")) {
            return "无法解析更新服务器地址";
        }
        if (lower.contains("sockettimeout") || lower.contains("read timed out") || lower.contains("connect timed out")) {
            return "连接超时，请检查网络或稍后重试";
        }
        if (lower.contains("filenotfound") || lower.contains("http 404") || lower.contains("404")) {
            return "更新文件不存在 (HTTP 404)";
        }
        if (lower.contains("http 403") || lower.contains("403")) {
            return "访问被拒绝 (HTTP 403)";
        }
        if (lower.contains("http 5") || lower.contains("500") || lower.contains("502") || lower.contains("503")) {
            return "更新服务器暂时不可用";
        }
        if (lower.contains("jso") || lower.contains("parse") || lower.contains("syntax")) {
            return "更新文件格式错误";
        }
        if (lower.contains("ssl") || lower.contains("certificate") || lower.contains("tls")) {
            return "安全连接错误";
        }
        if (lower.contains("ioexception") || lower.contains("connection reset") || lower.contains("broken pipe")) {
            return "网络连接失败";
        }
        
        String clean = raw.replaceAll("[\\w.]+\\.[A-Z]\\w+", "").trim();
        if (clean.length() > 30) {
            clean = clean.substring(0, 30) + "...";
        }
        if (clean.isEmpty()) {
            return "更新检查失败，请稍后重试";
        }
        return "检查失败: " + clean;
    }
    
    /**
     * Precedence is still checking, then error, then update available, then latest.
     */
    public static String getStatusText() {
        if (!checkDone) {
            return Component.translatable("gui.pud.update.status.checking").getString();
        }
        if (checkError != null) {
            return Component.translatable("gui.pud.update.status.error", toFriendlyError(checkError)).getString();
        }
        if (hasUpdate) {
            return Component.translatable("gui.pud.update.status.new", latestVersion).getString();
        }
        return Component.translatable("gui.pud.update.status.latest").getString();
    }
    
    /**
     * Follows the same precedence as getStatusText: grey while checking, dark grey on error, red
     * for an update and green when current.
     */
    public static int getStatusColor() {
        if (!checkDone) return 0x888888;
        if (checkError != null) return 0x555555;
        if (hasUpdate) return 0xFF5555;
        return 0x55FF55;
    }
}
