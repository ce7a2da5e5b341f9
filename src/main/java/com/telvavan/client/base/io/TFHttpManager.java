/*
 * Sends HTTP GET or POST requests through one shared client and returns either the body text or a
 * decoded Bitmap. GET responses are cached through TFHttpResourceCache along with their
 * Last-Modified value. Later GETs send that value as If-Modified-Since, and a 304 reply is
 * answered from the cache. If the cache can't supply the data, sendMessage calls itself once with
 * retry off, which sends a plain request. Any other outcome ends in an IOException.
 */
package com.telvavan.client.base.io;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.telvavan.client.base.utils.TFHttpResourceCache;
import com.telvavan.client.base.utils.TFLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class TFHttpManager {

  /**
   * The value is 60000 ms, used both as the connect timeout and the socket read timeout.
   */
  public static final int HTTP_TIME_OUT = 60 * 1000;

  public static final String ACCPET_KEY = "accpet";

  public static final String ACCPET_CONTENT = "*/*";

  public static final String CHARSET_KEY = "charset";

  public static final String CONTENT_TYPE_KEY = "Content-Type";

  public static final String CONTENT_TYPE_VALUE = "text/xml";

  public static final String GZIP = "gzip";

  public static final String GET = "GET";

  public static final String POST = "POST";

  public static final String IF_MODIFIED_SINCE = "If-Modified-Since";

  public static final String LAST_MODIFIED = "Last-Modified";

  /**
   * Every sendMessage call in the process shares this client and its connection pool.
   */
  public static DefaultHttpClient mClient;

  static {

    HttpParams params = new BasicHttpParams();

    HttpConnectionParams.setConnectionTimeout(params, HTTP_TIME_OUT);

    HttpConnectionParams.setSoTimeout(params, HTTP_TIME_OUT);

    SchemeRegistry schemeRegistry = new SchemeRegistry();

    schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

    schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

    // The thread-safe connection manager lets several threads execute requests on the shared
    // client at the same time.
    ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);

    mClient = new DefaultHttpClient(cm, params);

  }

  /**
   * This overload turns on retry, string response and cache reading.
   */
  public static final Object sendMessage(String url, String msg, String method,
      HashMap<String, String> headerMap) throws SSLHandshakeException, IOException {

    return sendMessage(url, msg, method, headerMap, true, true, true);

  }

  /**
   * The return value is a String when response_string is true and a Bitmap otherwise, so callers
   * cast it. When retry is false, no If-Modified-Since header is sent, and responses without
   * Last-Modified are still cached with an empty timestamp.
   */
  public static final Object sendMessage(String url, String msg, String method,
      HashMap<String, String> headerMap, boolean retry, boolean response_string,
      boolean enable_read_cache) throws SSLHandshakeException, IOException {

    TFLog.d("sendMessage:" + url + ", " + method + ", " + msg);

    // A null or empty url fails at once with an IOException that has no message.
    if (TextUtils.isEmpty(url)) {

      throw new IOException();

    }

    StringEntity entity = null;

    if (!TextUtils.isEmpty(msg)) {

      entity = new StringEntity(msg, HTTP.UTF_8);

    }

    HttpUriRequest httpRequest = null;

    // Any method other than POST, ignoring case, is sent as GET, including null.
    if (POST.equalsIgnoreCase(method)) {

      HttpPost httpPost = new HttpPost(url);

      if (null != entity) {

        httpPost.setEntity(entity);

      }

      httpRequest = httpPost;

    } else {

      if (!TextUtils.isEmpty(msg)) {

        url += msg;

      }

      HttpGet httpGet = new HttpGet(url);

      httpRequest = httpGet;

      // The cached timestamp for the full URL is sent as If-Modified-Since.
      if (retry && enable_read_cache) {

        String lastModified = TFHttpResourceCache.getFormatLastModified(url);

        TFLog.d("Http resouce last modified:" + lastModified);

        httpRequest.addHeader(IF_MODIFIED_SINCE, lastModified);

      }

    }

    // Caller headers are added first and the three fixed headers after. addHeader appends rather
    // than replaces, so a caller key with the same name is sent alongside the fixed one.
    if (null != headerMap) {

      for (String key : headerMap.keySet()) {

        httpRequest.addHeader(key, headerMap.get(key));

      }

    }

    httpRequest.addHeader(ACCPET_KEY, ACCPET_CONTENT);

    httpRequest.addHeader(CONTENT_TYPE_KEY, CONTENT_TYPE_VALUE);

    httpRequest.addHeader(CHARSET_KEY, HTTP.UTF_8);

    // Network failures come out of execute as IOException and reach the caller unchanged.
    HttpResponse httpResponse = mClient.execute(httpRequest);

    if (null != httpResponse) {

      int resultCode = httpResponse.getStatusLine().getStatusCode();

      if (HttpStatus.SC_OK == resultCode) {

        if (response_string) {

          HttpEntity httpEntity = httpResponse.getEntity();

          String response = EntityUtils.toString(httpEntity, HTTP.UTF_8);

          TFLog.d("response:" + response);

          // Only GET responses are cached. The timestamp is stored only after saveResourceUTF8
          // reports success, so a timestamp is only written once the cached body was saved.
          if (GET.equalsIgnoreCase(method)) {

            Header last_modified_header = httpResponse.getLastHeader(LAST_MODIFIED);

            if (null != last_modified_header) {

              String lastModified = last_modified_header.getValue();

              if (!TextUtils.isEmpty(lastModified)) {

                TFLog.d("Http resouce start cache");

                boolean isCacheSuccess = TFHttpResourceCache.saveResourceUTF8(url, response);

                if (isCacheSuccess) {

                  TFLog.d("Http resouce cache success:" + lastModified);

                  TFHttpResourceCache.setFormatLastModified(url, lastModified);

                }

              }

            } else {

              // Without Last-Modified, a body is cached only on the retry-off reload, with an
              // empty timestamp.
              if (!retry) {

                boolean isCacheSuccess = TFHttpResourceCache.saveResourceUTF8(url, response);

                if (isCacheSuccess) {

                  TFLog.d("Http resouce cache success:" + url);

                  TFHttpResourceCache.setFormatLastModified(url, "");

                }

              }

            }

          }

          return response;

        } else {

          HttpEntity entityResponse = httpResponse.getEntity();

          // BufferedHttpEntity reads the whole body into memory before decoding.
          HttpEntity bufEntity = new BufferedHttpEntity(entityResponse);

          InputStream input = bufEntity.getContent();

          // decodeStream returns null for undecodable data; that null is returned and nothing is
          // cached.
          Bitmap bitmap = BitmapFactory.decodeStream(input);

          TFLog.d("response:" + bitmap);

          // Unlike the string path, bitmap caching also requires enable_read_cache.
          if (GET.equalsIgnoreCase(method) && null != bitmap && enable_read_cache) {

            Header last_modified_header = httpResponse.getLastHeader(LAST_MODIFIED);

            if (null != last_modified_header) {

              String lastModified = last_modified_header.getValue();

              if (TFHttpResourceCache.cacheBitmap(url, bitmap)) {

                TFLog.d("url image cache success:" + url);

                TFHttpResourceCache.setFormatLastModified(url, lastModified);

              }

            } else {

              if (!retry) {

                if (TFHttpResourceCache.cacheBitmap(url, bitmap)) {

                  TFLog.d("url image cache success:" + url);

                  TFHttpResourceCache.setFormatLastModified(url, "");

                }

              }

            }

          }

          return bitmap;

        }

      } else if (HttpStatus.SC_NOT_MODIFIED == resultCode) {

        // Only a GET answers 304 from the cache; a 304 to a POST falls through to the IOException
        // below.
        if (GET.equalsIgnoreCase(method)) {

          TFLog.d("Http resouce not modified");

          HttpEntity httpEntity = httpResponse.getEntity();

          if (null != httpEntity) {

            // The body is consumed so the pooled connection can be reused.
            httpEntity.consumeContent();

          }

          if (response_string) {

            try {

              String cachedResponse = TFHttpResourceCache.getResourceUTF8(url);

              return cachedResponse;

            } catch (IOException io) {

              io.printStackTrace();

              TFLog.e("read cache failed, ready for reload");

              // Cache missing or unreadable: one reload with retry off, which stops further
              // recursion because no conditional header is sent.
              // The url already carries msg, so none is appended again.
              return sendMessage(url, null, method, headerMap, false, response_string,
                  enable_read_cache);

            }

          } else {

            // A null from the bitmap cache triggers the same single reload as a failed text read.
            Bitmap bitmap = TFHttpResourceCache.getBitmap(url);

            if (null == bitmap) {

              TFLog.e("read cache failed, ready for reload");

              return sendMessage(url, null, method, headerMap, false, response_string,
                  enable_read_cache);

            }

            return bitmap;

          }

        }

      }

      // This is reached for any status other than 200, and for a 304 to a non-GET. The body is
      // consumed to release the connection, and the status code isn't passed on in the exception.
      HttpEntity httpEntity = httpResponse.getEntity();

      if (null != httpEntity) {

        httpEntity.consumeContent();

      }

    }

    // A null response from execute also ends here.
    throw new IOException();

  }

}
