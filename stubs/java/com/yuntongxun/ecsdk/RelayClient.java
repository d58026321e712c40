// Part of the stand-in for the cloud communications SDK (not served by any registry): its
// connection to the relay of the back-end stand-in (stubs/backend), at the server that the app's
// manifest names in the meta-data SERVER_URL, under the path /ecsdk/.
package com.yuntongxun.ecsdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

final class RelayClient {

    private final String mServer;

    RelayClient(Context context) {
        String server = null;
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            server = meta == null ? null : meta.getString("SERVER_URL");
        } catch (PackageManager.NameNotFoundException e) {
            // no server named: every call fails as a lost connection
        }
        mServer = server;
    }

    /** Posts the form (key, value, key, value …) to /ecsdk/path and returns the JSON reply. */
    JSONObject post(String path, String... form) throws IOException {
        if (mServer == null) {
            throw new IOException("no SERVER_URL in the manifest");
        }
        StringBuilder body = new StringBuilder();
        for (int i = 0; i + 1 < form.length; i += 2) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(form[i]).append('=').append(URLEncoder.encode(form[i + 1] == null ? "" : form[i + 1], "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(mServer + "/ecsdk/" + path).openConnection();
        try {
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (conn.getResponseCode() != 200) {
                throw new IOException("relay answered " + conn.getResponseCode());
            }
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    data.write(buf, 0, n);
                }
            }
            return JSON.parseObject(new String(data.toByteArray(), StandardCharsets.UTF_8));
        } finally {
            conn.disconnect();
        }
    }
}
