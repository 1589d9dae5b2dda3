// Stand-in for the ad SDK (com.elvazo.ltsdk, not on Maven Central): the SDK's one shared OkHttp client.
package com.elvazo.ltsdk.core.http.root;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public final class HttpClientFactory {

    private static OkHttpClient client;

    private HttpClientFactory() {
    }

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }
}
