/*
 * Uploads one file as a multipart/form-data POST to the session's APT host and reports progress,
 * failure and completion through an optional UploadCallback. startUpload appends an auth_id pair
 * to the caller's list and writes each pair as its own form part. It then writes the file under
 * the field name "pic" and the closing boundary, streamed with a fixed content length. Files over
 * FILE_OVER_LIMITER bytes are not streamed, and subclasses supply post().
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import com.bellero.lcrm.LCRMSession;
import com.bellero.lcrm.tool.UploadCallback;
import com.bellero.lcrm.tool.Utility;
import com.bellero.lcrm.tool.BelleRoLog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public abstract class UploadEvent {

    public static final String CONNECTION_ERROR = "Error";

    public static String E402 = "Connection.SocketTimeOut";
    public static String SUCCESSFUL = "Connection.successful";
    public static String E403 = "Connection.Unknow.Error";
    public static String E404 = "Connection.Error";
    public static String E410 = "ERROR 500";

    /**
     * Both values are in milliseconds and are applied to each upload connection as the read and
     * connect timeouts: 15 seconds each.
     */
    public static int SocketTimeOut = 15000;
    public static int ConnectionTimeOut = 15000;

    public static final int SUCCESS = 10001;
    public static final int ERROR = 10004;
    public static final int PLEASE_LOGIN_FIRST = 10003;

    /**
     * This flag is per instance. Once startUpload has added auth_id, later calls on the same
     * object do not add it again, so a later list goes out without it unless the caller includes
     * it.
     */
    private boolean mIsSetAuth = false;

    public static final int RETRY_MAX = 3;

    /**
     * 1048576 bytes is 1024 * 1024. A file of exactly this size is still sent; one byte more is
     * refused.
     */
    public static final int FILE_OVER_LIMITER = 1048576;// 1M

    public static final String MSG_FILE_UPDATEING = "MSG_FILE_UPDATEING";
    public static final String MSG_FILE_UPDATE_FINISH = "MSG_FILE_UPDATE_FINISH";
    public static final String MSG_ERROR_FILE_OVER_LIMITER = "MSG_ERROR_FILE_OVER_LIMITER";
    public static final String MSG_ERROR_UPDATE = "MSG_ERROR_UPDATE";

    protected String savePath;
    private static String srcPath;

    protected UploadCallback mCallback;

    /**
     * 上传文件
     *
     * @param nameValuePairs
     *            post 的內容，會加入認證參數
     * @param file
     *            上傳的檔案
     * @param name
     *            上傳的檔名，放在 pic 的 parameter
     * @return 是否收到 server 的回應
     */
    public boolean startUpload(Context context, List<NameValuePair> nameValuePairs, File file, String name) {
        // A null list returns false at once, before any connection is made and without calling the
        // callback, not even onFinish.
        if (nameValuePairs == null)
            return false;

        String aptHost = LCRMSession.getAPTHost();

        // 网络连接
        HttpPost UploadServerUrl = new HttpPost(aptHost);
        BelleRoLog.d("bellero : bellero.http.url = " + aptHost);

        // 身份驗證參數
        if (!mIsSetAuth) {
            // The pair is added to the caller's own list, so the caller sees auth_id in it after
            // this returns.
            nameValuePairs.add(new BasicNameValuePair("auth_id", Utility.getAPIKey()));
            mIsSetAuth = true;
        }

        for (NameValuePair pair : nameValuePairs) {
            // Only the auth_id value is masked in the log; every other value is logged as is.
            String value = "auth_id".equals(pair.getName()) ? "***" : pair.getValue();
            BelleRoLog.d("bellero : NameValuePair name " + pair.getName() + ", value = " + value);
        }

        try {
            UploadServerUrl.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        // 取得檔案的 path
        srcPath = file.getAbsolutePath();
        String resultMsg = null;
        boolean result = false;
        try {
            File checkFile = new File(srcPath);

            String CRLF = "\r\n";

            // 上傳的檔案 header
            String uploadFieldNameTemp = new StringBuilder().append("--").append("******").append(CRLF).toString();
            String uploadFieldNameType = new StringBuilder().append("Content-Type: multipart/form-data; charset=UTF-8").append(CRLF).toString();
            String uploadFieldNameForm = "Content-Disposition: form-data; name=\"pic\"; filename=\"" + name + "\"" + CRLF;

            // 表單欄位 (含認證參數) 逐一作為 part 放在檔案之前
            StringBuilder fieldParts = new StringBuilder();
            for (NameValuePair pair : nameValuePairs) {
                fieldParts.append("--").append("******").append(CRLF)
                        .append("Content-Disposition: form-data; name=\"").append(pair.getName()).append("\"").append(CRLF)
                        .append(CRLF).append(pair.getValue()).append(CRLF);
            }

            // Order on the wire: one part per form field, then the file part's delimiter, its
            // Content-Type and Content-Disposition lines, a blank line, and finally the raw file
            // bytes.
            String firstPart = fieldParts.toString() + uploadFieldNameTemp + uploadFieldNameType + uploadFieldNameForm + CRLF;

            // The text is converted to bytes first because the declared length counts bytes, and
            // non-ASCII names or values take several bytes each in UTF-8.
            byte[] firstPartByte = firstPart.getBytes("UTF-8");

            // 上傳檔案的結尾
            String endLine = CRLF + "--" + "******" + "--" + CRLF;
            // This is always 14 bytes: CRLF, "--", six asterisks, "--", CRLF.
            byte[] endByte = endLine.getBytes("UTF-8");

            // 網路連接的物件:
            HttpURLConnection localURLConnection = (HttpURLConnection) new URL(aptHost).openConnection();


            localURLConnection.setDoInput(true);
            localURLConnection.setDoOutput(true);

            BelleRoLog.e("upload file length: " + checkFile.length());
            // The body size must be known before writing. For example, 300 header bytes, a
            // 2000-byte file and the 14-byte end line give 2314, and exactly that many bytes must
            // then be written.
            localURLConnection.setFixedLengthStreamingMode((int) (firstPartByte.length + checkFile.length() + endByte.length));

            localURLConnection.setUseCaches(false);
            localURLConnection.setReadTimeout(SocketTimeOut);
            localURLConnection.setConnectTimeout(ConnectionTimeOut);
            localURLConnection.setRequestMethod("POST");
            localURLConnection.setRequestProperty("Connection", "Keep-Alive");
            localURLConnection.setRequestProperty("Charset", "UTF-8");
            localURLConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + "******");

            // 輸出的物件:
            DataOutputStream os = new DataOutputStream(localURLConnection.getOutputStream());
            os.write(firstPartByte);

            FileInputStream fis = new FileInputStream(srcPath);
            // The file is read 4096 bytes at a time, and readIn keeps a running total of the bytes
            // written.
            byte[] buffer = new byte[1024 * 4];
            int length = -1;
            int readIn = 0;
            boolean isFileToBig = (checkFile.length() > FILE_OVER_LIMITER);
            // An oversized file triggers onFaild with MSG_ERROR_FILE_OVER_LIMITER, and the loop
            // below never reads from it.
            if (isFileToBig) {
                if (mCallback != null) {
                    mCallback.onFaild(MSG_ERROR_FILE_OVER_LIMITER);
                }
            }

            while (!isFileToBig && (length = fis.read(buffer)) != -1) {
                readIn += length;
                BelleRoLog.e("update: " + readIn + "/" + checkFile.length());
                os.write(buffer, 0, length);
                if (mCallback != null) {
                    mCallback.onProgress(readIn / checkFile.length());
                }
            }

            os.write(endByte);
            fis.close();
            os.flush();

            int responseCode = localURLConnection.getResponseCode();
            resultMsg = localURLConnection.getResponseMessage();

            // Success needs both status 200 and the reason phrase "OK". result turns true only if
            // the body has at least one line, so an empty 200 reply still returns false.
            if (responseCode == HttpURLConnection.HTTP_OK && resultMsg.equals("OK")) {
                BufferedReader localBufferReader = new BufferedReader(new InputStreamReader(localURLConnection.getInputStream()));

                String str1;
                while ((str1 = localBufferReader.readLine()) != null) {
                    result = true;
                    BelleRoLog.d("" + str1);
                    result = true;
                }

            } else {
                BelleRoLog.d("result upload failure:" + resultMsg + " res:" + responseCode);

                BelleRoLog.d("result upload failure");

                if (mCallback != null) {
                    mCallback.onFaild(MSG_ERROR_FILE_OVER_LIMITER);
                }
            }
            os.close();
            localURLConnection.disconnect();

        } catch (Exception e) {
            e.printStackTrace();
            BelleRoLog.d("exception" + e.getMessage());
            if (mCallback != null) {
                mCallback.onFaild(MSG_ERROR_UPDATE);
            }
        } catch (OutOfMemoryError e) {
            BelleRoLog.d("OutOfMemoryError" + e.getMessage());
            if (mCallback != null) {
                mCallback.onFaild(MSG_ERROR_UPDATE);
            }
        }

        BelleRoLog.d("result finish:");
        // onFinish runs on every path past the null check, also after onFaild, and may receive
        // null.
        if (mCallback != null) {
            mCallback.onFinish(resultMsg);
        }
        return result;
    }

    /**
     * This must be called before startUpload for that upload's callbacks to fire; passing null
     * turns them off.
     */
    public void setUploadCallback(UploadCallback callback) {
        mCallback = callback;
    }

    public abstract void post();
}
