/*
 * Stands in for the upgrade server the upgrade SDK asks (POST /upgrade/getVersion): it holds no
 * newer version unless a test gives it one, and serves that version's package file.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

class Upgrade implements ShopServer.Api {

    static final String PACKAGE_PATH = "/files/update.apk";

    private JsonObject mNewest;

    void hold(int versionCode, String version, boolean force, String content) {
        mNewest = new JsonObject();
        mNewest.addProperty("versionCode", versionCode);
        mNewest.addProperty("version", version);
        mNewest.addProperty("fileSize", packageBytes().length);
        mNewest.addProperty("force", force);
        mNewest.addProperty("upgradeContent", content);
    }

    /** The package file of the version held. */
    byte[] packageBytes() {
        String version = mNewest == null ? "" : mNewest.get("version").getAsString();
        return ("update package " + version).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public JsonObject call(String a, ShopServer.Call call) {
        if (!"/upgrade/getVersion".equals(a)) {
            return null;
        }
        if (mNewest == null) {
            return ShopServer.ok(null);
        }
        JsonObject data = mNewest.deepCopy();
        data.addProperty("downloadUrl", call.url(PACKAGE_PATH));
        return ShopServer.ok(data);
    }
}
