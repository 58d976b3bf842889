/*
 * Receives an upload's progress, its finished file path, or a failed file name.
 */
package com.bellero.lcrm.tool;

public interface UploadCallback
{
	public void onProgress(float progress);
	public void onFinish(String filePath);
	public void onFaild(String fileName);
}
