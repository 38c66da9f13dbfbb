/*
 * Fetches files and images from the resource server into a local cache directory and hands them
 * back through listener callbacks. loadImage first checks the in-memory ImageHelper.cacheImages
 * map; on a miss it calls loadFile, which downloads only when the local ".ef" copy is absent. The
 * loadWithHash overloads first ask the server for a hash and download again whenever it differs
 * from the one FileMapDbHelper recorded. Both paths run downloads through one shared fixed-size
 * thread pool. They report back through Handlers created on the calling thread, so they must be
 * called from a thread with a Looper.
 */
package com.dordevik.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.dordevik.db.FileMapDbHelper;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RemoteFileHelper {
    /**
     * Size of the shared pool; at most two downloads run at once, and any further ones wait in the
     * pool's queue.
     */
    private static final int MaxThread = 2;
    private static ExecutorService threadPools = null;

    /**
     * Guards mPaused; resume calls notifyAll on this lock, which wakes any thread waiting on it.
     */
    private static Object mPauseLock = new Object();
    private static boolean mPaused = false;

    public static void pause() {
        Log.d("RemoteFileHelper", "pause: ");
        synchronized (mPauseLock) {
            mPaused = true;
        }
    }

    public static void resume() {
        Log.d("RemoteFileHelper", "resume: ");
        synchronized (mPauseLock) {
            mPaused = false;
            mPauseLock.notifyAll();
        }
    }

    /**
     * Adapts an IRemoteImage to the full listener with a PrepareImage that returns the decoded
     * bitmap unchanged, so the cached bitmap and the delivered bitmap are the same one.
     */
    public static void loadImage(final String url, final IRemoteImage imageViewCallback) {
        loadImage(url, null, new IImageDownloadListener() {
            @Override
            public Bitmap PrepareImage(Bitmap bmp) {
                return bmp;
            }

            @Override
            public void Done(Bitmap bmp, String fileName) {
                imageViewCallback.setImageBitmap(bmp);
            }
        }, false);
    }

    /**
     * Same adaptation as above, but it passes imageView along, so the bitmap is not delivered if
     * that view is no longer shown when the file arrives.
     */
    public static void loadImage(final String url, final ImageView imageView, final IRemoteImage imageViewCallback) {
        loadImage(url, imageView, new IImageDownloadListener() {
            @Override
            public Bitmap PrepareImage(Bitmap bmp) {
                return bmp;
            }

            @Override
            public void Done(Bitmap bmp, String fileName) {
                imageViewCallback.setImageBitmap(bmp);
            }
        }, false);
    }

    public static void loadImage(final String url, final IImageDownloadListener doneCallback) {
        loadImage(url, null, doneCallback, false);
    }

    public static void loadImage(final String url, final IImageDownloadListener doneCallback, boolean forceLoad) {
        loadImage(url, null, doneCallback, forceLoad);
    }

    public static void loadImage(final String url, final ImageView imageView, final IImageDownloadListener doneCallback) {
        loadImage(url, imageView, doneCallback, false);
    }

    /**
     * A cache hit calls Done synchronously with the stored bitmap and skips PrepareImage. A miss
     * goes through loadFile, so Done runs later on the caller's Looper, or not at all if the
     * download or the decoding fails.
     */
    public static void loadImage(final String url, final ImageView imageView, final IImageDownloadListener doneCallback, boolean forceLoad) {
        // forceLoad only bypasses the memory cache; loadFile still reuses an existing local file,
        // so a forced load re-decodes that file rather than downloading it again.
        if (forceLoad == false && ImageHelper.cacheImages.containsKey(url)) {
            ImageHelper.CacheBitmap cb = ImageHelper.cacheImages.get(url);
            doneCallback.Done(cb.Bmp, cb.FileName);
        } else {
            loadFile(url, new IFileDownloadListener() {
                @Override
                public void Done(String fileName) {
                    // The visibility test is made when the file is ready, not when the request
                    // starts; a view hidden in the meantime gets nothing and nothing is cached.
                    if (imageView == null || (imageView != null && imageView.isShown()))
                        if (doneCallback != null) {
                            try {

                                Bitmap bmp = BitmapFactory.decodeFile(fileName);
                                Bitmap prepared = doneCallback.PrepareImage(bmp);
                                // For a forced load the old entry is removed first, so the freshly
                                // prepared bitmap replaces it in the put below.
                                if (forceLoad) {
                                    if (ImageHelper.cacheImages.containsKey(url))
                                        ImageHelper.cacheImages.remove(url);
                                }
                                // Only the first result for a url is cached; the prepared (not the
                                // raw) bitmap is what later cache hits return.
                                if (ImageHelper.cacheImages.containsKey(url) == false) {
                                    ImageHelper.CacheBitmap cb = new ImageHelper.CacheBitmap();
                                    cb.Bmp = prepared;
                                    cb.FileName = fileName;
                                    ImageHelper.cacheImages.put(url, cb);
                                }
                                // Any exception from decoding, preparing or the callback is caught
                                // and dropped, so the caller gets no Done call in that case.
                                doneCallback.Done(prepared, fileName);
                            } catch (Exception err) {
                            }
                        }
                }
            });
        }
    }

    public static void loadFile(final String url, final IFileDownloadListener doneCallback) {
        // Example: a url of "~/img/a.png" maps to getPath() + "/img/a.png.ef" locally and is
        // fetched from getServerResUrl() + "/img/a.png". replace rewrites every "~/" in the url,
        // not just a leading one.
        final String localPath = EnvironmentHelper.getPath() + url.replace("~/", "/") + ".ef";
        boolean downloadFlag = false;
        if (FileHelper.exists(localPath) == false)
            downloadFlag = true;

        if (downloadFlag) {
            // Created on the calling thread, so handleMessage runs on that thread's Looper rather
            // than on the pool thread.
            final Handler hand = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Posts once more instead of calling Done directly, so Done runs on a later
                    // pass of the same Looper.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            doneCallback.Done(localPath);
                        }
                    });
                }
            };
            // The Thread object is only used as a Runnable; the pool executes its run method on a
            // pool thread and never starts it as a thread of its own.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    Log.d("RemoteFileHelper", "run: ");
                    // The directory is created and any old file at localPath removed before the
                    // download writes the new copy.
                    FileHelper.createDirectory(localPath);
                    FileHelper.delete(localPath);
                    // On failure the message is never sent, so doneCallback is never called for
                    // this request.
                    if (download(EnvironmentHelper.getServerResUrl() + url.replace("~/", "/"), localPath) == false) {
                        Log.e("", String.format("下载文件 %s 失败", url));
                        return;
                    } else {
                        Message msg = hand.obtainMessage();
                        hand.sendMessage(msg);
                    }
                }
            };
            // The pool is created on first use and shared with the hash-based downloads below.
            if (threadPools == null) {
                threadPools = Executors.newFixedThreadPool(MaxThread);
            }
            threadPools.execute(thread);
        } else {
            // Even when the file already exists, Done is posted rather than called, so loadFile
            // always returns before its callback runs.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    doneCallback.Done(localPath);
                }
            });
        }
    }

    /**
     * Fetches the server hash for url, then loads through the hash check and decodes the file with
     * default options. This path does not use PrepareImage or the memory cache.
     */
    public static void loadWithHash(final String url, final IRemoteImage imageView) {
        Type type = new TypeToken<JsonResult<String>>() {
        }.getType();
        JsonHelper.post("/V1/Common/FileHashCode", "url=" + url, type, new JsonHandler<String>() {
            @Override
            public void onSuccess() {
                // Data is taken as the hash string for this url and passed on as hashKey.
                loadWithHash(url, (String) JsonResult.Data, new IFileDownloadListener() {
                    @Override
                    public void Done(String fileName) {
                        if (imageView != null) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            Bitmap bm = BitmapFactory.decodeFile(fileName, options);
                            imageView.setImageBitmap(bm);
                        }
                    }
                });
            }
        });
    }

    /**
     * Same flow as above, but the decoded bitmap and its path go to doneCallback.Done;
     * PrepareImage is never called here.
     */
    public static void loadWithHash(final String url, final IImageDownloadListener doneCallback) {
        Type type = new TypeToken<JsonResult<String>>() {
        }.getType();
        JsonHelper.post("/V1/Common/FileHashCode", "url=" + url, type, new JsonHandler<String>() {
            @Override
            public void onSuccess() {
                loadWithHash(url, (String) JsonResult.Data, new IFileDownloadListener() {
                    @Override
                    public void Done(String fileName) {
                        if (doneCallback != null) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            Bitmap bm = BitmapFactory.decodeFile(fileName, options);
                            doneCallback.Done(bm, fileName);
                        }
                    }
                });
            }
        });
    }

    /**
     * Plain-file variant: only the hash lookup is added before the hash-checked load.
     */
    public static void loadWithHash(final String url, final IFileDownloadListener doneCallback) {
        Type type = new TypeToken<JsonResult<String>>() {
        }.getType();
        JsonHelper.post("/V1/Common/FileHashCode", "url=" + url, type, new JsonHandler<String>() {
            @Override
            public void onSuccess() {
                loadWithHash(url, (String) JsonResult.Data, doneCallback);
            }
        });
    }

    public static void loadWithHash(final String url, final String hashKey, final IFileDownloadListener doneCallback) {
        // Unlike loadFile, no ".ef" suffix is added, so hash-checked files and plain loadFile
        // copies of the same url live at different paths.
        String localPath = EnvironmentHelper.getPath() + url.replace("~/", "/");

        String dbHashKey = FileMapDbHelper.getHashKey(url);
        boolean downloadFlag = false;
        // A download is needed if the stored hash differs, including when none is stored, or if
        // the file is missing even though the hash matches.
        if (hashKey.equals(dbHashKey) == false) {
            downloadFlag = true;
        } else {
            if (FileHelper.exists(localPath) == false) {
                downloadFlag = true;
            }
        }

        if (downloadFlag) {
            final Handler hand = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // The new hash is recorded only after a successful download, so a failed
                    // download leaves the old hash and the next call tries again.
                    FileMapDbHelper.updateHashKey(url, hashKey);
                    if (doneCallback != null)
                        doneCallback.Done(localPath);
                }
            };
            Thread thread = new Thread() {
                @Override
                public void run() {
                    FileHelper.createDirectory(localPath);
                    FileHelper.delete(localPath);
                    if (download(EnvironmentHelper.getServerResUrl() + url.replace("~/", "/"), localPath) == true) {
                        Message msg = hand.obtainMessage();
                        hand.sendMessage(msg);
                    }
                }
            };
            if (threadPools == null) {
                threadPools = Executors.newFixedThreadPool(MaxThread);
            }
            threadPools.execute(thread);
        } else {
            // With no download needed, Done runs synchronously inside this call, unlike loadFile's
            // posted callback.
            if (doneCallback != null) {
                doneCallback.Done(localPath);
            }
        }
    }

    /**
     * Returns true only when the server answers HTTP 200 and the body is fully written to
     * localPath. Any failure before that logs the url and returns false.
     */
    private static boolean download(String url, String localPath) {
        int maxTry = 2;
        int tryCount = 0;
        CookieManager cookieManager = new CookieManager();

        HttpURLConnection urlConn = null;
        try {
            URL urlObject = new URL(url);
            urlConn = (HttpURLConnection) urlObject.openConnection();
            // cookieManager.storeCookies is given the connection before the response code is read.
            cookieManager.storeCookies(urlConn);

            if (urlConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e("", String.format("下载 %s 失败: %s", url, String.valueOf(urlConn.getResponseCode())));
                return false;
            }
        } catch (Exception err) {
            Log.e("", String.format("下载 %s 失败: %s", url, err.getMessage()));
            return false;
        }

        try {
            // 写入失败时删除文件并重试，最多 maxTry 次
            while (tryCount < maxTry) {
                tryCount++;

                try {
                    File file = new File(localPath);
                    // Each attempt starts from an empty file, so a partial file from an earlier
                    // attempt is never appended to.
                    if (file.exists()) file.delete();

                    OutputStream output = new FileOutputStream(file);
                    try {
                        try {
                            byte[] buffer = new byte[1024];
                            int size = 0;
                            while ((size = urlConn.getInputStream().read(buffer)) != -1) {
                                output.write(buffer, 0, size);
                            }
                            output.flush();
                        } finally {
                            output.close();
                        }
                        // The finally block below still runs, closing the input stream before true
                        // is returned.
                        return true;
                    } catch (Exception err) {
                        Log.e("", String.format("下载 %s 失败: %s", url, err.getMessage()));
                        try {
                            // A failed write removes the partial file and the loop makes another
                            // attempt, until maxTry attempts are used.
                            file.delete();
                        } catch (Exception deleteErr) {
                        }
                    }
                } finally {
                    urlConn.getInputStream().close();
                }
            }
        } catch (Exception err) {
            Log.e("", String.format("下载 %s 失败: %s", url, err.getMessage()));
        }

        return false;
    }

    /**
     * Receives the local path of a file that exists on disk once Done is called.
     */
    public interface IFileDownloadListener {
        void Done(String localPath);
    }

    /**
     * PrepareImage may transform the decoded bitmap; whatever it returns is cached and passed to
     * Done.
     */
    public interface IImageDownloadListener {
        Bitmap PrepareImage(Bitmap mapBmp);

        void Done(Bitmap bmp, String fileName);
    }

    public interface IRemoteImage {
        void setImageBitmap(Bitmap bm);
    }
}
