/*
 * Stand-in server: the app's update packages. Table "app_builds" holds the builds the server hands
 * out ("pkg": the app's UpdatePackages.PackageType name, "version_code", "version_name"; the release
 * build UPGRADE_APP also has "min_version_code"). GET_PULT_SETTINGS tells the app the release build's
 * version (app_v_cur) and the oldest version still allowed (app_v_min). APP_UPDATE
 * (GET /app_update?pkg=...) sends the build as an installable package: a zip whose binary
 * AndroidManifest.xml names the app's package and the build's version, which is what the app reads
 * from it before handing it to the installer. An unknown build is 404.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Base64;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.json.JSONObject;

public final class UpdaterHandlers implements HandlerSet {
    static final String APP_PACKAGE = "ru.seltetia.android.pult";

    @Override
    public void register(Map<String, Handler> handlers) {
        Handler settings = handlers.get("GET_PULT_SETTINGS");
        handlers.put("GET_PULT_SETTINGS", r -> withVersions(r, settings.handle(r)));
        handlers.put("APP_UPDATE", r -> {
            JSONObject build = r.store.find("app_builds", "pkg", r.param("pkg"));
            byte[] apk = build == null ? new byte[0] : apk(APP_PACKAGE, build.optInt("version_code"), build.optString("version_name"));
            return new JSONObject().put("http_file", Base64.getEncoder().encodeToString(apk))
                    .put("http_file_type", "application/vnd.android.package-archive");
        });
    }

    private static JSONObject withVersions(Request r, JSONObject reply) {
        JSONObject release = r.store.find("app_builds", "pkg", "UPGRADE_APP");
        if (release == null || reply.optInt("sts") != 1) return reply;
        return reply.put("app_v_cur", release.optInt("version_code")).put("app_v_min", release.optInt("min_version_code"));
    }

    /** A zip holding only AndroidManifest.xml: {@code <manifest package versionCode versionName/>}. */
    static byte[] apk(String pkg, int versionCode, String versionName) throws IOException {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            out.write(manifest(pkg, versionCode, versionName));
            out.closeEntry();
        }
        return zip.toByteArray();
    }

    /**
     * Android's binary XML: the string pool (UTF-16; the attribute names with resource ids first),
     * the resource ids of android:versionCode/versionName, then the namespace and the element.
     */
    private static byte[] manifest(String pkg, int versionCode, String versionName) {
        String[] strings = {"versionCode", "versionName", "android", "http://schemas.android.com/apk/res/android",
                "package", "manifest", pkg, versionName};
        int data = 0;
        for (String s : strings) data += 2 + 2 * s.length() + 2;
        int poolSize = 28 + 4 * strings.length + ((data + 3) & ~3);
        int size = 8 + poolSize + 16 + 24 + (36 + 3 * 20) + 24 + 24;
        ByteBuffer b = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) 0x0003).putShort((short) 8).putInt(size);
        b.putShort((short) 0x0001).putShort((short) 28).putInt(poolSize).putInt(strings.length).putInt(0).putInt(0)
                .putInt(28 + 4 * strings.length).putInt(0);
        int offset = 0;
        for (String s : strings) {
            b.putInt(offset);
            offset += 2 + 2 * s.length() + 2;
        }
        for (String s : strings) {
            b.putShort((short) s.length());
            for (char c : s.toCharArray()) b.putChar(c);
            b.putShort((short) 0);
        }
        while (b.position() % 4 != 0) b.put((byte) 0);
        b.putShort((short) 0x0180).putShort((short) 8).putInt(16).putInt(0x0101021b).putInt(0x0101021c);
        b.putShort((short) 0x0100).putShort((short) 16).putInt(24).putInt(1).putInt(-1).putInt(2).putInt(3);
        b.putShort((short) 0x0102).putShort((short) 16).putInt(36 + 3 * 20).putInt(1).putInt(-1).putInt(-1).putInt(5)
                .putShort((short) 20).putShort((short) 20).putShort((short) 3).putShort((short) 0).putShort((short) 0).putShort((short) 0);
        attribute(b, 3, 0, -1, 0x10, versionCode);
        attribute(b, 3, 1, 7, 0x03, 7);
        attribute(b, -1, 4, 6, 0x03, 6);
        b.putShort((short) 0x0103).putShort((short) 16).putInt(24).putInt(1).putInt(-1).putInt(-1).putInt(5);
        b.putShort((short) 0x0101).putShort((short) 16).putInt(24).putInt(1).putInt(-1).putInt(2).putInt(3);
        return b.array();
    }

    private static void attribute(ByteBuffer b, int ns, int name, int raw, int type, int value) {
        b.putInt(ns).putInt(name).putInt(raw).putShort((short) 8).put((byte) 0).put((byte) type).putInt(value);
    }
}
