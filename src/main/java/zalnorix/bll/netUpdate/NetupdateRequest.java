/*
 * Performs one netupdate HTTP exchange. run() builds the URL from the profile, sends a GET when
 * neither upload bytes nor an upload file are set and a PUT with that body otherwise, and hands
 * the request to Client with this object as listener. The uploadData, uploadFile and downloadFile
 * setters must be called before run(). The response callbacks store the body in responseData or
 * append it to downloadFile, collect failures in errors, post notifications and set isFinished,
 * which ends run()'s wait loop.
 */
package zalnorix.bll.netUpdate;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ByteArrayEntity;

import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.netUpdate.NUNotificationCenter.NUNotificationCenter;
import zalnorix.bll.netUpdate.NUNotificationCenter.NotificationParam;
import zalnorix.bll.netUpdate.NUNotificationCenter.Notifications;
import zalnorix.bll.netUpdate.httpUtil.Client;
import zalnorix.bll.netUpdate.httpUtil.ResponseListener;

/**
 * Sends one request for a netupdate action. run() blocks until the response is handled or cancel()
 * is called, or returns at once with an error when the upload file cannot be read.
 */
public class NetupdateRequest implements Runnable, ResponseListener {
	private UpdateProfile updateProfile;

	private String action;

	private Map<String, String> parameters;

	private byte[] uploadData;

	/**
	 * Path read into uploadData only when no upload bytes were given.
	 */
	private String uploadFile;

	/**
	 * When set, a 200 body is appended to this file instead of being kept in responseData.
	 */
	private String downloadFile;

	/**
	 * Filled through addError and not cleared by this class.
	 */
	private ArrayList<Exception> errors;

	private byte[] responseData;

	/**
	 * Set by cancel, by either response callback or on entry to the wait; once true, run() does
	 * nothing and body reading stops.
	 */
	private boolean isFinished;

	/**
	 * Length of the PUT body; stays 0 for a GET.
	 */
	private int totalDataSent;

	/**
	 * Running total of body bytes read, summed chunk by chunk.
	 */
	private int totalDataReceived;

	public NetupdateRequest(UpdateProfile updateProfile, String action,
			Map<String, String> parameters) {
		this.updateProfile = updateProfile;
		this.action = action;
		this.parameters = parameters;
		this.errors = new ArrayList<Exception>();
	}

	public ArrayList<Exception> getErrors() {
		return errors;
	}

	public UpdateProfile getUpdateProfile() {
		return updateProfile;
	}

	public String getAction() {
		return action;
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	public byte[] getUploadData() {
		return uploadData;
	}

	public void uploadData(byte[] uploadData) {
		this.uploadData = uploadData;
	}

	public String getUploadFile() {
		return uploadFile;
	}

	public void uploadFile(String uploadFile) {
		this.uploadFile = uploadFile;
	}

	public String getDownloadFile() {
		return downloadFile;
	}

	public void downloadFile(String downloadFile) {
		this.downloadFile = downloadFile;
	}

	public byte[] getResponseData() {
		return responseData;
	}

	public int getTotalDataSent() {
		return totalDataSent;
	}

	public int getTotalDataReceived() {
		return totalDataReceived;
	}

	public boolean getIsFinished() {
		return isFinished;
	}

	/**
	 * Synchronized so it shares the monitor with cancel and onResponseError.
	 */
	private synchronized void addError(Exception e) {
		errors.add(e);
	}

	/**
	 * A request already finished or cancelled is not sent.
	 */
	public void run() {
		if (!isFinished) {
			URL url = updateProfile.urlForRequest(this.action, this.parameters);

			String NETUPDATE_VERSION = ApplicationPDB.getNetUpdateVersion();
			String UIDeviceCurrentDeviceSystemName = "ANDROID";
			String UIDeviceCurrentDeviceSystemVersion = ApplicationPDB
					.getNetUpdateVersion();

			if (uploadData == null && uploadFile == null) {
				HttpRequest request = new HttpGet(url.toString());

				// With a version string "1.2" the header reads "netupdate/1.2 (ANDROID/1.2)",
				// since both parts come from the same getter.
				request.addHeader("User-Agent", "netupdate/"
						+ NETUPDATE_VERSION + " ("
						+ UIDeviceCurrentDeviceSystemName + "/"
						+ UIDeviceCurrentDeviceSystemVersion + ")");

				// Only SLS connections on device software starting with "2.3" or "3.0" use
				// sendSimpleRequest, and for a GET only when a download file is set.
				if (ApplicationPDB.isSLSConnection) {
					if (ApplicationPDB.getDeviceSoftwareVersion().startsWith(
							"2.3")
							|| ApplicationPDB.getDeviceSoftwareVersion()
									.startsWith("3.0")) {
						if (downloadFile != null && downloadFile.length() > 0) {
							 Client.sendSimpleRequest(request, this);
						} else {

							Client.sendRequest(request, this);
						}
					} else {
						Client.sendRequest(request, this);
						
					}
				} else {
					Client.sendRequest(request, this);
				}
			} else {
				HttpPut request = new HttpPut(url.toString());

				request.addHeader("User-Agent", "netupdate/"
						+ NETUPDATE_VERSION + " ("
						+ UIDeviceCurrentDeviceSystemName + "/"
						+ UIDeviceCurrentDeviceSystemVersion + ")");
				request.addHeader("Content-Type", "text/x-netupdate-request");

				// Bytes set with uploadData() take precedence. The file is read only when none
				// were given; a file that cannot be read ends the request with its error.
				if (uploadData == null) {
					try {

						File file = new File(uploadFile);
						FileInputStream fin = new FileInputStream(file);
						// The buffer is sized to the file length and filled with a single read.
						uploadData = new byte[(int) file.length()];
						fin.read(uploadData); // Read file data
						fin.close(); // Close file

					} catch (IOException e) {
						addError(e);
						return;
					}
				}

				request.setEntity(new ByteArrayEntity(uploadData));

				totalDataSent = uploadData.length;
				if (ApplicationPDB.isSLSConnection) {
					if (ApplicationPDB.getDeviceSoftwareVersion().startsWith(
							"2.3")
							|| ApplicationPDB.getDeviceSoftwareVersion()
									.startsWith("3.0")) {
						// For a PUT, the same device check picks sendSimpleRequest only for the
						// "updates" action.
						if (getAction().equals("updates")) {
							Client.sendSimpleRequest(request, this);
						} else {
							Client.sendRequest(request, this);
						}
					} else {
						Client.sendRequest(request, this);
					}
				} else {
					Client.sendRequest(request, this);
				}
			}
			// Block until the response has been handled or the request is cancelled
			synchronized (this) {
				while(!isFinished){
					try {
						// wait releases the monitor so cancel and onResponseError can run; the
						// loop checks the flag again every 300 ms.
						wait(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * A response that arrives after this only posts the finished notification.
	 */
	public synchronized void cancel() {
		isFinished = true;
	}

	/**
	 * Posts the response notification for any status, reads a 200 body, treats a status outside
	 * 200–299 as a failure, then marks the request finished. A status from 201 to 299 is neither
	 * read nor recorded as an error.
	 */
	public void onResponseReceived(HttpResponse response) {
		if (isFinished) {
			NUNotificationCenter.SendNotification(
					Notifications.NUNotificationNetupdateRequestFinished, null);
			return;
		}
		final NotificationParam param = new NotificationParam();
		param.userInfo = new HashMap<String, Object>();
		param.userInfo.put("response", response);
		param.obj = this;

		NUNotificationCenter
				.SendNotification(
						Notifications.NUNotificationNetupdateRequestResponseReceived,
						param);
		if (response.getStatusLine().getStatusCode() == 200) {
			try {
				InputStream is = response.getEntity().getContent();

				byte[] buffer = new byte[128];
				if (downloadFile == null) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();

					while (true) {
						int size = is.read(buffer);
						// Reading stops at end of stream or as soon as the request is cancelled.
						if (size <= 0 || isFinished) {
							break;
						}

						baos.write(buffer, 0, size);

						totalDataReceived += size;

					}

					responseData = baos.toByteArray();

				} else {
					// Opened in append mode, so bytes already in the file are kept.
					FileOutputStream fos = new FileOutputStream(downloadFile,
							true);

					while (true) {
						int size = is.read(buffer);
						if (size <= 0 || isFinished) {
							break;
						}

						fos.write(buffer, 0, size);

						totalDataReceived += size;

					}

					fos.close();

				}
			} catch (Exception ioe) {
				addError(ioe);
				Log.i("&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&& Error onResponseReceived", ioe.getMessage()+"");
			}
		}

		if (response.getStatusLine().getStatusCode() < 200
				|| response.getStatusLine().getStatusCode() > 299) {
			try {
				boolean isServerException = false;

				for (Header header : response.getHeaders("content-type")) {
					if (header.getValue().equals("text/x-netupdate-exception")) {
						isServerException = true;
					}
				}

				// Only a body typed text/x-netupdate-exception is kept, and only through
				// saveXMLResponse; any other failure adds a generic error.
				if (isServerException) {
					StringBuffer error = new StringBuffer();
					try {
						InputStream is = response.getEntity().getContent();
						DataInputStream dis = new DataInputStream(is);

						while (true) {
							// readLine drops line endings, so the saved text has none.
							String str = dis.readLine();

							if (str == null) {
								break;
							}

							error.append(str);
						}

					} catch (IOException e) {

					}
					UpdateEnvironment.getSharedUpdateEnvironment()
							.saveXMLResponse(error.toString().getBytes());
				} else {

					addError(new Exception(
							"The server returned an error that was not Netupdate exception"));
				}
			} catch (Exception e) {

				addError(new Exception(
						"The server returned an error that was not Netupdate exception"));
			}
		}
		
			isFinished = true;

		NUNotificationCenter.SendNotification(
				Notifications.NUNotificationNetupdateRequestFinished, null);

	}

	/**
	 * A null response gives "no response from server"; a 404 response gives "error code:404".
	 * Unlike onResponseReceived, this posts the failed notification but no finished notification.
	 */
	public synchronized void onResponseError(HttpResponse error) {

	

		// A refused or broken connection comes with no response at all.
		String message = error == null ? "no response from server" : "error code:" + Integer.toString(error.getStatusLine().getStatusCode());
		final NotificationParam param = new NotificationParam();
		param.name = "NetupdateRequest";
		param.userInfo = new HashMap<String, Object>();
		param.userInfo.put("error", message);
		param.obj = this;

		
		NUNotificationCenter.SendNotification(
				Notifications.NUNotificationNetupdateRequestFailed, param);

	
		addError(new Exception(message));

		isFinished = true;
		
	
		}
}
