/*
 * Sends form-encoded POST requests to the server's API and turns the JSON answers into JsonResult
 * objects, reporting back through a JsonHandler. The post and load methods build a
 * JsonLoadRunnable through run and start it on a new thread. The runnable calls
 * downloadAndParseList and hands the result to the handler. The WithProgress variants wrap this in
 * AppHelper.startProgress and dismiss the ProgressRunnable's dialog when the request is handled.
 * Failures, from a missing network to an unreadable body, come back as a result with isSuccess
 * false and a message, not as an exception to the caller.
 */
package com.dordevik.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class JsonHelper
{
    /**
     * Carries one request's inputs, filled in by run; postMessage is false unless set, and it
     * decides how the result reaches the handler.
     */
    public static class JsonLoadRunnable<T> implements Runnable
    {
        String url;
        ArrayList<NameValuePair> postData;
        JsonHandler jsonHandler;
        Activity activity;
        Type dataType;
        Boolean postMessage = false;

        @SuppressWarnings("unchecked")
        @Override
        public void run()
        {
            JsonResult jr;
            // Any exception escaping the download becomes a failed result carrying the exception's
            // text, so the handler still receives a result.
            try {
                jr = downloadAndParseList(url, postData, dataType);
            }
            catch (Exception ex)
            {
                jr = new JsonResult();
                jr.Message = ex.toString();
                jr.isSuccess = false;
            }

            Message msg = jsonHandler.obtainMessage();
            msg.obj = jr;

            // The result goes both into the handler's JsonResult field and into msg.obj; the field
            // is assigned before dispatch.
            jsonHandler.JsonResult = jr;
            // post sets postMessage, so delivery goes through sendMessage; a runnable taken from
            // run and used as-is leaves it false, and handleMessage is then called directly on the
            // running thread.
            if (postMessage)
            {
                jsonHandler.sendMessage(msg);
            }
            else
            {
                jsonHandler.handleMessage(msg);
            }
        }
    }

    public static <T> void loadWithProgress(final Context ctx, final String url, final Type dataType,
                                            final JsonHandler<T> jsonHandler)
    {
        // Uses a fixed default progress text and otherwise behaves like the overload below.
        loadWithProgress(ctx, "正在加载", url, dataType, jsonHandler);
    }

    public static <T> void loadWithProgress(final Context ctx, String progressMessage, final String url, final Type dataType,
                                            final JsonHandler<T> jsonHandler)
    {
        // The request starts inside the ProgressRunnable's run; dialog in the inner handler is
        // that runnable's field, so it must be set before the request is handled.
        AppHelper.startProgress(ctx, progressMessage,new ProgressRunnable() {
            public void run()
            {
                // An empty post string becomes an empty list, so only the fields added in
                // downloadAndParseList are sent.
                post(url, "", dataType, new JsonHandler<T>() {
                    public void onHandle()
                    {
                        super.onHandle();
                        dialog.dismiss();
                    }

                    // Only onSuccess is forwarded to the caller's handler, after this result is
                    // copied into it; a null jsonHandler is allowed, and nothing is forwarded
                    // then.
                    public void onSuccess()
                    {
                        if (jsonHandler != null) {
                            jsonHandler.JsonResult = this.JsonResult;
                            jsonHandler.onSuccess();
                        }
                    }
                });
            }
        });
    }

    /**
     * Posts with no form fields of its own and shows no progress dialog.
     */
    public static <T> void load(String url, final Type dataType, final JsonHandler<T> jsonHandler)
    {
        post(url, "", dataType, jsonHandler);
    }

    /**
     * Same flow as loadWithProgress, but sends the given fields; the list is passed on, not
     * copied, so downloadAndParseList appends to the caller's own list.
     */
    public static <T> void postWithProgress(final Context ctx, String progressMessage, final String url, final ArrayList<NameValuePair> postData, final Type dataType,
                                            final JsonHandler<T> jsonHandler)
    {
        AppHelper.startProgress(ctx, progressMessage, new ProgressRunnable() {
            public void run()
            {
                post(url, postData, dataType, new JsonHandler<T>() {
                    public void onHandle()
                    {
                        super.onHandle();
                        dialog.dismiss();
                    }

                    public void onSuccess()
                    {
                        if (jsonHandler != null) {
                            jsonHandler.JsonResult = this.JsonResult;
                            jsonHandler.onSuccess();
                        }
                    }
                });
            }
        });
    }

    /**
     * Takes the fields as a query-style string, which parsePostData splits into pairs.
     */
    public static <T> void postWithProgress(final Context ctx, String progressMessage, final String url, final String postData, final Type dataType,
                                            final JsonHandler<T> jsonHandler)
    {
        AppHelper.startProgress(ctx, progressMessage, new ProgressRunnable() {
            public void run()
            {
                post(url, postData, dataType, new JsonHandler<T>() {
                    public void onHandle()
                    {
                        super.onHandle();
                        dialog.dismiss();
                    }

                    public void onSuccess()
                    {
                        if (jsonHandler != null) {
                            jsonHandler.JsonResult = this.JsonResult;
                            jsonHandler.onSuccess();
                        }
                    }
                });
            }
        });
    }

    public static <T> void post(final String url, final String postData, final Type dataType,
                                final JsonHandler<T> jsonHandler)
    {
        // Forces sendMessage delivery and runs each request on its own new thread, so the call
        // returns at once.
        JsonLoadRunnable<T> runnable = run(url, postData, dataType, jsonHandler);
        runnable.postMessage = true;
        new Thread(runnable).start();
    }

    public static <T> void post(final String url, final ArrayList<NameValuePair> postData, final Type dataType,
                                final JsonHandler<T> jsonHandler)
    {
        JsonLoadRunnable<T> runnable = run(url, postData, dataType, jsonHandler);
        runnable.postMessage = true;
        new Thread(runnable).start();
    }

    /**
     * Builds a runnable without starting it; postMessage stays false, so running it directly
     * delivers through handleMessage on the running thread.
     */
    public static <T> JsonLoadRunnable<T> run(final String url, final String postData, final Type dataType,
                                final JsonHandler<T> jsonHandler)
    {
        JsonLoadRunnable<T> runnable = new JsonLoadRunnable<T>();
        runnable.url = url;
        runnable.postData = parsePostData(postData);
        runnable.jsonHandler = jsonHandler;
        runnable.dataType = dataType;
        return runnable;
    }

    public static <T> JsonLoadRunnable<T> run(final String url, final ArrayList<NameValuePair> postData, final Type dataType,
                                              final JsonHandler<T> jsonHandler)
    {
        JsonLoadRunnable<T> runnable = new JsonLoadRunnable<T>();
        runnable.url = url;
        runnable.postData = postData;
        runnable.jsonHandler = jsonHandler;
        runnable.dataType = dataType;
        return runnable;
    }

    /**
     * Splits on '&' and then on '='; values are taken as written, not URL-decoded. For "a=1&b=&c"
     * it yields (a,1), (b,"") and (c,""), because split drops the trailing empty piece of "b=". In
     * "x=1=2" everything after the second '=' is lost, and "&&" adds a pair with an empty name.
     * Null or empty input gives an empty list.
     */
    static ArrayList<NameValuePair> parsePostData(String postDataString)
    {
        ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();
        if (postDataString != null && postDataString.length() > 0)
        {
            String[] parts = postDataString.split("&");
            for (String s : parts)
            {
                String[] pdv = s.split("=");
                if (pdv.length == 1)
                {
                    postData.add(new BasicNameValuePair(pdv[0], ""));
                } else if (pdv.length >= 2)
                {
                    postData.add(new BasicNameValuePair(pdv[0], pdv[1]));
                }
            }
        }
        return postData;
    }

    /**
     * dataType must describe a JsonResult type, because the parsed object is cast to JsonResult.
     * Any other type fails that cast and is reported as a parse failure with the exception text.
     */
    public static <T> JsonResult<T> downloadAndParseList(String url, ArrayList<NameValuePair> postData, Type dataType) throws IOException {
        JsonResult<T> jr = new JsonResult<T>();
        // Preset to true, but on a successful parse jr is replaced, so success then comes from the
        // server's own isSuccess field.
        jr.isSuccess = true;
        try
        {
            if (!EnvironmentHelper.isNetworkAvailable())
            {
                jr.isSuccess = false;
                jr.Message = "网络故障，请先检查网络连接";
                return jr;
            }

    		HttpPost httpPost = new HttpPost(EnvironmentHelper.getServerAPIUrl() + url);

            // The list is changed in place: the fields below are appended to whatever list the
            // caller passed.
            if (postData == null)
                postData = new ArrayList<NameValuePair>();
            postData.add(new BasicNameValuePair("clientType", "2"));
            postData.add(new BasicNameValuePair("version", String.valueOf(EnvironmentHelper.Version)));
            if (SessionHelper.isLogin())
            {
                // The token field is sent only while a user is logged in.
                postData.add(new BasicNameValuePair("token", SessionHelper.ActiveUser.TokenID));
            }

            if (postData.size() > 0)
    		    httpPost.setEntity(new UrlEncodedFormEntity(postData, HTTP.UTF_8));

            HttpResponse httpResponse;
            // RunMode 0 gets a client with its own scheme registry (http on 80, https on 443) and
            // a thread-safe connection manager. Any other mode uses a default client with a 5000
            // ms connect timeout and a 30000 ms read timeout, which the mode-0 client does not
            // set.
            if (EnvironmentHelper.RunMode != 0)
            {
                HttpClient httpClient = new DefaultHttpClient();
                httpClient.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
                httpClient.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
                httpResponse = httpClient.execute(httpPost);
            }
            else
            {
                SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
                sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

                HttpParams params = new BasicHttpParams();
                HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
                HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

                SchemeRegistry registry = new SchemeRegistry();
                registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                registry.register(new Scheme("https", sf, 443));

                ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

                HttpClient httpClient = new DefaultHttpClient(ccm, params);
                httpResponse = httpClient.execute(httpPost);
            }

            // Only status 200 counts; any other code, such as 404, ends here with that code in the
            // message and no body read.
            if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
            {
                jr.isSuccess = false;
                jr.Message = "下载 " + url + " 失败: " + httpResponse.getStatusLine().getStatusCode();
                return jr;
            }

            try
            {
                String json = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                // A date field in another form makes Gson throw JsonSyntaxException, so it is
                // reported with the short parse message.
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                JsonResult<T> parsed = (JsonResult<T>) gson.fromJson(json, dataType);
                // An empty body parses to null and is reported like any unreadable answer.
                if (parsed == null)
                    throw new JsonSyntaxException("empty response");
                jr = parsed;
            } catch (JsonSyntaxException ex)
            {
                // Malformed JSON gets a fixed retry message, while other parse-time exceptions,
                // such as a failed cast, show their own text.
                jr.isSuccess = false;
                jr.Message = "解析 " + url + " 失败，请稍后重试";
            } catch (Exception ex)
            {
                jr.isSuccess = false;
                jr.Message = "解析 " + url + " 失败: " + ex.toString();
            }

            return jr;
        }
        catch (SocketTimeoutException ex)
        {
            // A read timeout gets its own message; the connection-level failures below all share
            // another.
            jr.isSuccess = false;
            jr.Message = "网络故障，您的网络不太稳定，请稍后重试";
            return jr;
        }
        catch (UnknownHostException ex)
        {
            jr.isSuccess = false;
            jr.Message = "网络连接超时，您的网络不太稳定，请稍后重试";
            return jr;
        }
        catch (ConnectionPoolTimeoutException ex)
        {
            // Order matters: ConnectionPoolTimeoutException must come before
            // ConnectTimeoutException and SSLHandshakeException before SSLException, because a
            // subclass catch has to precede its parent's for the code to compile.
            jr.isSuccess = false;
            jr.Message = "网络连接超时，您的网络不太稳定，请稍后重试";
            return jr;
        }
        catch (ConnectTimeoutException ex)
        {
            jr.isSuccess = false;
            jr.Message = "网络连接超时，您的网络不太稳定，请稍后重试";
            return jr;
        }
        catch (SSLHandshakeException ex)
        {
            jr.isSuccess = false;
            jr.Message = "网络连接超时，您的网络不太稳定，请稍后重试";
            return jr;
        }
        catch (SSLException ex)
        {
            jr.isSuccess = false;
            jr.Message = "网络连接超时，您的网络不太稳定，请稍后重试";
            return jr;
        }
        catch (HttpHostConnectException ex)
        {
            jr.isSuccess = false;
            jr.Message = "网络连接超时，您的网络不太稳定，请稍后重试";
            return jr;
        }
        catch (Exception ex)
        {
            jr.isSuccess = false;
            // Any other exception reports its toString text as the message.
            jr.Message = ex.toString();
            return jr;
        }
    }
}
