package veltevia.cmflutterplugin.kinfoc;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutorService;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Posts report payloads over HTTP on executor.
 */
public final class HttpReporter implements ReportCallbacks {
    ExecutorService executor;

    /**
     * Sends one POST of payload.data to url and reports the outcome once to callback.
     */
    final class UploadTask implements Runnable {
        private final ResultListener callback;
        private final ReportData payload;
        private final String url;

        private UploadTask(ReportData reportData, String str, ResultListener resultListener) {
            this.url = str;
            this.payload = reportData;
            this.callback = resultListener;
        }

        @Override
        public final void run() {
            DefaultHttpClient defaultHttpClient = null;
            boolean z = false;
            try {
                defaultHttpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(this.url);
                httpPost.setEntity(new ByteArrayEntity(this.payload.data));
                // The body is rejoined with CRLF after every line, so ReportResponse.parse can
                // split it back into lines.
                InputStream content = defaultHttpClient.execute(httpPost).getEntity().getContent();
                InputStreamReader inputStreamReader = new InputStreamReader(content);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String str = "";
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    StringBuilder sb = new StringBuilder();
                    sb.append(str);
                    sb.append(readLine);
                    sb.append("\r\n");
                    str = sb.toString();
                }
                ReportResponse parse = ReportResponse.parse(str);
                if (parse != null) {
                    // Only result=1 counts as success. An exception, an unparsable body or any
                    // other value means failure.
                    if (parse.result == 1) {
                        z = true;
                    }
                }
            } catch (Throwable th) {
                th.printStackTrace();
            } finally {
                // Shuts the connection manager down even after an error, so its connections are
                // freed.
                if (defaultHttpClient != null && defaultHttpClient.getConnectionManager() != null) {
                    defaultHttpClient.getConnectionManager().shutdown();
                }
            }
            // The callback runs after cleanup on the executor thread. Anything it throws is
            // swallowed.
            ResultListener resultListener = this.callback;
            if (resultListener != null) {
                try {
                    if (z) {
                        resultListener.onSuccess(this.payload);
                    } else {
                        resultListener.onFailure(this.payload);
                    }
                } catch (Throwable unused) {
                }
            }
        }
    }

    /**
     * Runs asynchronously. When executor is null, nothing is sent and the callback is never
     * called.
     */
    public final void upload(ReportData reportData, String str, ResultListener resultListener) {
        UploadTask uploadTask = new UploadTask(reportData, str, resultListener);
        if (this.executor != null) {
            this.executor.submit(uploadTask);
        }
    }

    /**
     * Parsed server reply. result and time stay 0 when their lines are missing or unparsable.
     */
    public static final class ReportResponse {
        public int result = 0;
        public long time = 0;

        // Expects "[common]", "result=<int>" and "time=<long>" lines
        static ReportResponse parse(String str) {
            try {
                // A null or empty body gives null.
                if (TextUtils.isEmpty(str)) {
                    return null;
                }
            } catch (Exception unused) {
            }
            String[] strArr = str.split("\r\n");
            ReportResponse reportResponse = new ReportResponse();
            // A body with fewer than three lines returns result 0, which counts as failure. For
            // example, "[common]\r\nresult=1\r\ntime=42\r\n" gives result 1 and time 42.
            if (strArr != null && strArr.length >= 3) {
                if (!strArr[0].equals("[common]")) {
                    return null;
                }
                if (!strArr[1].startsWith("result=")) {
                    return null;
                }
                // 7 is the length of "result=". An unparsable number leaves result at 0 but still
                // returns a response.
                String trim = strArr[1].substring(7).trim();
                try {
                    reportResponse.result = Integer.parseInt(trim);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (!strArr[2].startsWith("time=")) {
                    return null;
                }
                // 5 is the length of "time=".
                String trim2 = strArr[2].substring(5).trim();
                try {
                    reportResponse.time = Long.parseLong(trim2);
                } catch (NumberFormatException e2) {
                    e2.printStackTrace();
                }
            }
            return reportResponse;
        }
    }
}
