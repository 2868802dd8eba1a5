package com.veltazo.cloud;

import android.content.SharedPreferences;

import com.dropbox.core.DbxHost;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.OkHttp3Requestor;
import com.google.api.services.drive.Drive;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Where the cloud clients send their requests. Each address is a setting in MY_SHARED_PREF; when
 * it is not set, the service's own address is used. Setting one (for example to a server on
 * 127.0.0.1) points that client there.
 */
public final class CloudEndpoints {

    /** Host (and port) that serves every Dropbox endpoint: API, content, web and notify. */
    public static final String DROPBOX_HOST_KEY = "cloud_dropbox_host";
    /** Microsoft Graph service root, such as "https://graph.microsoft.com/v1.0". */
    public static final String GRAPH_SERVICE_ROOT_KEY = "cloud_graph_service_root";
    /** Google Drive root URL, such as "https://www.googleapis.com/". */
    public static final String DRIVE_ROOT_URL_KEY = "cloud_drive_root_url";

    public static final String DEFAULT_GRAPH_SERVICE_ROOT = "https://graph.microsoft.com/v1.0";

    private CloudEndpoints() {
    }

    /** The SDK takes host names only; a port in the setting goes to dropboxRequestConfig. */
    public static DbxHost dropboxHost(SharedPreferences prefs) {
        String host = prefs.getString(DROPBOX_HOST_KEY, null);
        if (host == null) {
            return DbxHost.DEFAULT;
        }
        String name = host.contains(":") ? host.substring(0, host.lastIndexOf(':')) : host;
        return new DbxHost(name, name, name, name);
    }

    /**
     * The Dropbox SDK writes "https://" and no port into every address it calls. At the Dropbox
     * hosts the given configuration is kept; at a host set here the SDK's own OkHttp requestor
     * sends each request over plain http, to the port the setting names.
     */
    public static DbxRequestConfig dropboxRequestConfig(DbxRequestConfig config, SharedPreferences prefs) {
        String host = prefs.getString(DROPBOX_HOST_KEY, null);
        if (host == null) {
            return config;
        }
        int port = host.contains(":") ? Integer.parseInt(host.substring(host.lastIndexOf(':') + 1)) : 80;
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    return chain.proceed(request.newBuilder()
                            .url(request.url().newBuilder().scheme("http").port(port).build()).build());
                })
                .build();
        return config.copy().withHttpRequestor(new OkHttp3Requestor(client)).build();
    }

    public static String graphServiceRoot(SharedPreferences prefs) {
        return prefs.getString(GRAPH_SERVICE_ROOT_KEY, DEFAULT_GRAPH_SERVICE_ROOT);
    }

    public static String driveRootUrl(SharedPreferences prefs) {
        return prefs.getString(DRIVE_ROOT_URL_KEY, Drive.DEFAULT_ROOT_URL);
    }
}
