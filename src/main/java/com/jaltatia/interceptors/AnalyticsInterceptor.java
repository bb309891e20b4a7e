/*
 * Holds two separate pieces. doRequest fetches the url itself and streams the body back with the
 * response's own media type, never calling onResponse. getAnalyticsUrl rewrites a mobile-site url
 * into an affiliate landing url carrying the stored affiliate code. The rewrite applies only when
 * the host matches and neither a ca nor a utm_campaign query parameter is present; otherwise, or
 * when no case fits, it returns null.
 */
package com.jaltatia.interceptors;

import android.net.Uri;
import android.webkit.WebResourceResponse;

import com.jaltatia.CDLApplication;
import com.jaltatia.utils.LogUtil;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;
import java.util.Set;

public class AnalyticsInterceptor extends BaseEventInterceptor {

    public AnalyticsInterceptor(String url) {
        super(url);
    }

    @Override
    protected WebResourceResponse doRequest() throws IOException {
        Response response = CDLApplication.getInstance().getRestClient().performRequest(url);
        // The mime type is rebuilt from type and subtype only, and the charset is passed
        // separately, as the WebResourceResponse constructor takes them apart.
        MediaType contentType = response.body().contentType();
        return new WebResourceResponse(contentType.type() + "/" + contentType.subtype(), contentType.charset().name(), response.body().byteStream());
    }

    @Override
    public void onResponse(String responseAsString) {
        // This method won't be called, since the application does its own 'parsing'
    }

    public static String getAnalyticsUrl(String url) {
        String affiliateCode = CDLApplication.getInstance().getAffiliateCode();
        Uri uri = Uri.parse(url).buildUpon().build();
        Set<String> queryParamNames = uri.getQueryParameterNames();
        String urlToLoad = null;

        if ("m.jaltatia.com".equals(uri.getHost()) && !queryParamNames.contains("ca") && !queryParamNames.contains("utm_campaign")) {
            List<String> paths = uri.getPathSegments();
            int pathsSize = paths.size();
            String firstPathSegment;
            String lastPathSegment;

            if (paths != null && pathsSize > 0) {
                firstPathSegment = paths.get(0);
                lastPathSegment = paths.get(pathsSize - 1);
            } else {
                // Empty path segments
                return null;
            }

            // Affiliate landing page, with the section, author, subject or product appended
            urlToLoad = "https://m.jaltatia.com/homeAfiliado?ca=" + affiliateCode;

            // Segment count plus first-segment prefix picks the case, tested in this order; for
            // example a path libros-a/b has two segments, so seccion=b is appended.
            if (pathsSize == 2 && firstPathSegment.startsWith("libros-")) {
                // SECCIÓN o SUBSECCIÓN
                urlToLoad += "&seccion=" + lastPathSegment;
                LogUtil.d("Interceptado SECCIÓN: " + urlToLoad);
                return urlToLoad;
            } else if (pathsSize == 3 && firstPathSegment.startsWith("libros-ebooks")) {
                // AUTOR
                urlToLoad += "&idautor=" + lastPathSegment;
                LogUtil.d("Interceptado AUTOR: " + urlToLoad);
                return urlToLoad;
            } else if (pathsSize == 4 && firstPathSegment.startsWith("ebooks")) {
                // TEMÁTICA
                urlToLoad += "&codigomateria=" + paths.get(pathsSize - 2);
                LogUtil.d("Interceptado TEMÁTICA: " + urlToLoad);
                return urlToLoad;
            } else if (pathsSize == 3 && (firstPathSegment.startsWith("libro-") || firstPathSegment.startsWith("ebook-"))) {
                // LIBRO O EBOOK
                urlToLoad += "&idproducto=" + lastPathSegment;
                LogUtil.d("Interceptado LIBRO/EBOOK: " + urlToLoad);
                return urlToLoad;
            } else {
                // COMODIN: only logged, the url is not rewritten
                urlToLoad += "&url=" + url;
                // The fallback url is built only for the log line; the method still returns null,
                // as for a url that does not match.
                LogUtil.d("Interceptado COMODIN: " + urlToLoad);
                return null;
            }
        }

        return urlToLoad;
    }
}
