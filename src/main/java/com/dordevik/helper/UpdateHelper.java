/*
 * Asks the server for its latest Android version and reports whether it is newer than the
 * installed one, and can start a download request for a given Version. check registers a
 * JsonHandler with JsonHelper.load and blocks the calling thread on a one-count latch until a
 * callback counts it down. The handler writes the shared hasUpdate field, which check then
 * returns. Instances come from create.
 */
package com.dordevik.helper;

import com.dordevik.model.Version;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class UpdateHelper
{
    /**
     * Reset at the start of each check and written by the onSuccess callback; countDown before
     * await returns makes that write visible to the waiting thread.
     */
    boolean hasUpdate = false;
    public static UpdateHelper create(){
        UpdateHelper helper = new UpdateHelper();
        return helper;
    }

    public boolean check(){
        // A count of one means one countDown from onError or onSuccess releases the wait below.
        final CountDownLatch latch = new CountDownLatch(1);
        // Cleared first so that an error, or an interrupted wait, reports no update.
        hasUpdate = false;

        JsonHelper.load("/V1/VersionName/Android", new TypeToken<JsonResult<Version>>(){}.getType(), new JsonHandler<Version>()
        {
            @Override
            public void onError()
            {
                latch.countDown();
            }

            @Override
            public void onSuccess()
            {
                // An update is available only when the server's version is newer than the
                // installed one, as AppHelper.processUpdate compares them.
                hasUpdate = JsonResult.Data.VerValue > EnvironmentHelper.Version;
                latch.countDown();
            }
        });

        // Blocks until a callback fires; if the wait is interrupted the exception is ignored and
        // the current flag value is returned.
        try
        {
            latch.await();
        }
        catch (Exception ex)
        {
        }

        return hasUpdate;
    }

    public void download(Version version, IDownload onDownload)
    {
        // The request URL is the server resource base plus the version's relative UpdateUrl.
        HttpGet request = new HttpGet(EnvironmentHelper.getServerResUrl() + version.UpdateUrl);
        HttpClient client = new DefaultHttpClient();
        // Connection setup may take up to 5000 ms and each read may wait up to 30000 ms before an
        // IOException is raised.
        client.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 5000);
        client.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 30000);
        HttpResponse response;
        try
        {
            // An IOException from execute is caught and the method returns without calling
            // onDownload.
            response = client.execute(request);
            StatusLine statusLine=response.getStatusLine();
            int statusCode=statusLine.getStatusCode();
        }
        catch (IOException e)
        {
        }
    }

    public static interface IDownload {
        public void onDownload();
    }
}
