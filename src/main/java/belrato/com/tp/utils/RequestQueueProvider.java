package belrato.com.tp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The app's one Volley queue and image loader.
 *
 * Setting: when the system property "belrato.backend" holds a base address (for example
 * http://127.0.0.1:8089), every request goes there instead, with its path and query kept. Without
 * it, requests go where the code names.
 */
public class RequestQueueProvider {
    public static final String BACKEND_SETTING = "belrato.backend";

    private static RequestQueueProvider instance;

    private final RequestQueue requestQueue;
    private final ImageLoader imageLoader;

    private RequestQueueProvider(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                return rewrite(originalUrl);
            }
        }));
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(40);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public static synchronized RequestQueueProvider getInstance(Context context) {
        if (instance == null) {
            instance = new RequestQueueProvider(context);
        }
        return instance;
    }

    /** The address a request goes to: the backend setting's, keeping path and query, when it is set. */
    static String rewrite(String url) {
        String base = System.getProperty(BACKEND_SETTING);
        if (base == null || base.length() == 0) {
            return url;
        }
        URL parsed;
        try {
            parsed = new URL(url.trim());
        } catch (MalformedURLException e) {
            return url;
        }
        String rest = parsed.getPath().length() == 0 ? "/" : parsed.getPath();
        if (parsed.getQuery() != null) {
            rest += "?" + parsed.getQuery();
        }
        return (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + rest;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
