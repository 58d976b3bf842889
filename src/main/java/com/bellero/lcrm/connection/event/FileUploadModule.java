/*
 * Uploads one file as a multipart/form-data POST to the session's API host and reports progress,
 * errors and the server's reply through an Android Handler. uploadFile queues the work on a
 * one-thread pool. upload writes an auth_id part, one part per name-value pair and a "pic" file
 * part, then streams the file bytes and the closing boundary. It then reads the reply, always
 * sends a finish message and deletes the file. The static handler and path fields are overwritten
 * by each upload and shared by every instance.
 */
package com.bellero.lcrm.connection.event;

import android.os.Handler;
import android.os.Message;

import com.bellero.lcrm.LCRMSession;
import com.bellero.lcrm.tool.Utility;
import com.bellero.lcrm.tool.BelleRoLog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;

public class FileUploadModule {

	public final static int MSG_FILE_UPDATE_FINISH = 1000;

	public final static int MSG_FILE_UPDATEING = 1001;

	/**
	 * Sent both for a file over the size limit and for any reply other than 200 with the reason
	 * phrase OK.
	 */
	public final static int MSG_ERROR_FILE_OVER_LIMITER = 1405;

	/**
	 * Limit is 1,048,576 bytes. A larger file raises MSG_ERROR_FILE_OVER_LIMITER, and none of its
	 * contents are written.
	 */
	public final static int FILE_OVER_LIMITER = 1 * 1024 * 1024;

	/**
	 * Read timeout in milliseconds. It is static, so changing it affects all later uploads.
	 */
	public static int SocketTimeOut = 5000;

	public static int ConnectionTimeOut = 5000;

	private static FileUploadModule mFileUploadModule;

	private static String srcPath;

	/**
	 * MAX_CONNECTION is 1, so queued uploads run one at a time in submission order.
	 */
	private Executor mUploadPool = Executors
			.newFixedThreadPool(MAX_CONNECTION);
	private static Handler mHandler;

	
	private static final int MAX_CONNECTION = 1;
	
	
	
	/**
	 * The constructor stores itself in mFileUploadModule, so the unassigned new object becomes the
	 * returned instance.
	 */
	public static FileUploadModule getInstance() {
		if (mFileUploadModule == null)
			new FileUploadModule();
		return mFileUploadModule;
	}

	public FileUploadModule() {
		mFileUploadModule = this;
	}

	/**
	 * The Thread object is never started itself. The pool calls its run method on the pool's own
	 * thread, and any exception from upload is only printed.
	 */
	public void uploadFile(final File outputfile,
			final List<NameValuePair> nameValuePairs, final Handler handler) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					upload(outputfile, nameValuePairs, handler);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		mUploadPool.execute(thread);
	}

	/**
	 * Returns true only when the reply is 200 with the phrase OK and at least one response line is
	 * read.
	 */
	private boolean upload(File outputFile,
			List<NameValuePair> nameValuePairs, Handler handler) throws Exception {
		// true only once at least one response line has been read
		boolean result = false;

		HttpURLConnection con = null;
		String end = "\r\n";
		String Hyphens = "--";
		String boundary = "******";
		DataOutputStream dos = null;
		String urlPath = LCRMSession.getAPTHost();
		String resultStr = "";

		mHandler = handler;
		srcPath = outputFile.getAbsolutePath();

		try {
			File file = new File(srcPath);

			StringBuilder query = new StringBuilder();

			query.append(Hyphens + boundary + end);
			query.append("Content-Disposition: form-data; "
					+ "name=\"auth_id\""
					+ end);
			query.append(end);
			query.append(Utility.getAPIKey() + end);

			for (NameValuePair param : nameValuePairs) {
				query.append(Hyphens + boundary + end);
				query.append("Content-Disposition: form-data; "
						+ "name=\"" + param.getName() + "\""
						+ end);
				query.append(end);
				query.append(param.getValue() + end);
				BelleRoLog.d("bellero : NameValuePair name " + param.getName()
						+ ", value = " + param.getValue());
			}
			query.append(Hyphens + boundary + end);
			// Keeps the text after the last '/', so "/sdcard/a/pic.jpg" becomes "pic.jpg".
			String fileName = srcPath.substring(srcPath.lastIndexOf("/") + 1);  
			query.append("Content-Disposition: form-data; name=\"pic\"; filename=\"" + fileName +"\"" + end);
			query.append("Content-Type: image/jpeg\r\n");
			query.append(end);

			String header = query.toString();
			byte[] headerBytes = header.getBytes("UTF-8");

			StringBuilder footer = new StringBuilder();
			footer.append(end);
			footer.append(Hyphens + boundary + Hyphens + end);
			byte[] footerBytes = footer.toString().getBytes("UTF-8");

			URL url = new URL(urlPath);
			con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			BelleRoLog.e("upload file length: " + file.length());
			// Fixed-length mode needs the exact byte total. For example, a 300-byte header, a
			// 50,000-byte file and the 14-byte footer ("\r\n--******--\r\n") give 50,314.
			con.setFixedLengthStreamingMode((int) (headerBytes.length
					+ file.length() + footerBytes.length));

			con.setUseCaches(false);
			con.setReadTimeout(SocketTimeOut);
			con.setConnectTimeout(ConnectionTimeOut);
			con.setRequestMethod("POST");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "UTF-8");
			con.setRequestProperty("Content-Type", "multipart/form-data;"
					+ "boundary=" + boundary);

			dos = new DataOutputStream(con.getOutputStream());
			dos.write(headerBytes);

			FileInputStream fis = new FileInputStream(srcPath);
			byte[] buffer = new byte[4096]; // 4k
			int count = 0;
			int totalCount = 0;
			boolean isBreak = false;
			// The size check happens after the header has already been written to the stream.
			if (file.length() > FILE_OVER_LIMITER) {
				if (mHandler != null) {
					Message msg = mHandler.obtainMessage(
							MSG_ERROR_FILE_OVER_LIMITER);
					mHandler.sendMessage(msg);
				}
				isBreak = true;
			}
			// Each read of up to 4096 bytes posts progress, with arg1 as the bytes so far and arg2
			// as the total. A 10,000-byte file reports 4096, 8192 and then 10000.
			while (!isBreak && (count = fis.read(buffer)) != -1) {
				totalCount = totalCount + count;
				BelleRoLog.e("update: " + totalCount + "/" + file.length());
				Message msg = mHandler.obtainMessage(
						MSG_FILE_UPDATEING);
				msg.arg1 = totalCount;
				msg.arg2 = (int) file.length();
				mHandler.sendMessage(msg);
				dos.write(buffer, 0, count);
			}
			dos.write(footerBytes);
			fis.close();
			dos.flush();

			// getResponseCode completes the request and reads the status line.
			int res = con.getResponseCode();
			String resMsg = con.getResponseMessage();
			if (res != HttpURLConnection.HTTP_OK
					|| !resMsg.equals("OK")) {
				result = false;
				BelleRoLog.d("result upload failure:" + resMsg + " res:" + res);
				BelleRoLog.d("result upload failure");
				Message msg = mHandler.obtainMessage(
						MSG_ERROR_FILE_OVER_LIMITER);
				mHandler.sendMessage(msg);
			} else {
				String inputLine;
				BufferedReader in = new BufferedReader(new InputStreamReader(
						con.getInputStream()));
				// resultStr keeps only the last line of the body.
				while ((inputLine = in.readLine()) != null) {
					resultStr = inputLine;
					BelleRoLog.d("" + resultStr);
					result = true;
				}
			}
			dos.close();
			con.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			BelleRoLog.d("exception" + e.getMessage());
		} catch (OutOfMemoryError ome) {
			BelleRoLog.d("OutOfMemoryError" + ome.getMessage());
		}
		BelleRoLog.d("result finish:");
		// Reached after success, a failed status or a caught exception. obj holds the last
		// response line, or "" if none was read.
		Message msg = mHandler.obtainMessage(MSG_FILE_UPDATE_FINISH);
		msg.obj = resultStr;
		mHandler.sendMessage(msg);

		// The file is deleted in every outcome that reaches this point.
		if (outputFile.exists())
			outputFile.delete();
		return result;
	}

}
