/*
 * Callback interface with a single no-argument onFinished notification.
 */
package org.apache.cordova;

public interface CCiProtectFinishCallBack {
	void onFinished();
}
