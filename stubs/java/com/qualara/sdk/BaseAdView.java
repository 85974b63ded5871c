// Stand-in for the missing part of the com.qualara ad SDK: BaseAdView, with only the members that
// AdContainer and AckRunnable call.
package com.qualara.sdk;

import android.content.Context;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BaseAdView extends FrameLayout {
    protected String serverUrl = "http://ads.qualara.example";

    public BaseAdView(Context context) {
        super(context);
    }

    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * Sends a GET to url and returns the response body. A reply of 400 or above throws IOException.
     */
    public String sendRequest(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        }
        finally {
            connection.disconnect();
        }
    }
}
