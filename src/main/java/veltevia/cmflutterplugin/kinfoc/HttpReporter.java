/*
 * Sends report payloads as HTTP POSTs on an executor and passes each outcome to a listener. upload
 * wraps the payload, URL and listener in an UploadTask and submits it to the executor. The task
 * posts the raw bytes, collects the reply line by line and parses it as a three-line [common]
 * block. Only a parsed result of 1 counts as success; every other outcome goes to onFailure.
 */
package veltevia.cmflutterplugin.kinfoc;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutorService;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public final class HttpReporter implements ReportCallbacks {
    ExecutorService executor;

    /**
     * Runs on an executor thread, so the listener is called on that same thread rather than on the
     * caller's.
     */
    final class UploadTask implements Runnable {
        private final ResultListener callback;
        private final ReportData payload;
        private final String url;

        private UploadTask(ReportData payload, String url, ResultListener callback) {
            this.url = url;
            this.payload = payload;
            this.callback = callback;
        }

        @Override
        public final void run() {
            DefaultHttpClient defaultHttpClient = null;
            // Stays false on any exception, on an unparsable reply, or on a result other than 1.
            // Each of these cases ends in onFailure.
            boolean success = false;
            try {
                defaultHttpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(this.url);
                httpPost.setEntity(new ByteArrayEntity(this.payload.data));
                InputStream content = defaultHttpClient.execute(httpPost).getEntity().getContent();
                InputStreamReader inputStreamReader = new InputStreamReader(content);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String body = "";
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    // Lines are rejoined with "\r\n" so parse can split on that exact separator.
                    // For example, "[common]", "result=1" and "time=5" become
                    // "[common]\r\nresult=1\r\ntime=5\r\n".
                    body = body + readLine + "\r\n";
                }
                ReportResponse response = ReportResponse.parse(body);
                if (response != null) {
                    if (response.result == 1) {
                        success = true;
                    }
                }
            } catch (Throwable th) {
                th.printStackTrace();
            } finally {
                // Runs whether the request succeeded or threw, so the client's connections are
                // released before the listener is called.
                if (defaultHttpClient != null && defaultHttpClient.getConnectionManager() != null) {
                    defaultHttpClient.getConnectionManager().shutdown();
                }
            }
            if (this.callback != null) {
                // Exceptions thrown by the listener are swallowed, so they cannot escape the
                // worker thread.
                try {
                    if (success) {
                        this.callback.onSuccess(this.payload);
                    } else {
                        this.callback.onFailure(this.payload);
                    }
                } catch (Throwable unused) {
                }
            }
        }
    }

    public final void upload(ReportData reportData, String url, ResultListener resultListener) {
        UploadTask uploadTask = new UploadTask(reportData, url, resultListener);
        // If executor has not been set, the task is built but never run, and the listener is never
        // called.
        if (this.executor != null) {
            this.executor.submit(uploadTask);
        }
    }

    /**
     * result defaults to 0, so a reply whose result value fails to parse is treated as a failure
     * by UploadTask.
     */
    public static final class ReportResponse {
        public int result = 0;
        public long time = 0;

        // Expects "[common]", "result=<int>" and "time=<long>" lines
        static ReportResponse parse(String body) {
            try {
                if (TextUtils.isEmpty(body)) {
                    return null;
                }
            } catch (Exception unused) {
            }
            String[] lines = body.split("\r\n");
            ReportResponse reportResponse = new ReportResponse();
            // With fewer than three lines, every header check is skipped and a response with
            // result 0 is returned. The caller counts that as a failure.
            if (lines != null && lines.length >= 3) {
                if (!lines[0].equals("[common]")) {
                    return null;
                }
                if (!lines[1].startsWith("result=")) {
                    return null;
                }
                // substring(7) drops "result=", so "result= 1 " trims to "1". A bad number leaves
                // the default and the object is still returned.
                String resultText = lines[1].substring(7).trim();
                try {
                    reportResponse.result = Integer.parseInt(resultText);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (!lines[2].startsWith("time=")) {
                    return null;
                }
                String timeText = lines[2].substring(5).trim();
                try {
                    reportResponse.time = Long.parseLong(timeText);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            return reportResponse;
        }
    }
}
