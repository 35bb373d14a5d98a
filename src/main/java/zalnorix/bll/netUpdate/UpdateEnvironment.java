/*
 * Shared update settings: a temp directory under the default properties path, a counter for file
 * names in it, and flags (all false at first) for keeping temp files and saving XML requests and
 * responses. The single instance is created on first request, and creating it empties and
 * recreates the temp directory. The save methods take names from temporaryFileWithExtension and
 * write only when their flag is set.
 */
package zalnorix.bll.netUpdate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.netUpdate.requests.BaseRequest;

public class UpdateEnvironment {
	public UpdateEnvironmentDelegate delegate;

	private String tempDir = UpdateProfile.defaultPropertiesPathAndroid()
			+ "/tmp";

	private int tempFileIndex;

	private boolean shouldKeepTemporaryFiles;

	private boolean shouldSaveXMLRequestFiles;

	private boolean shouldSaveXMLResponseFiles;

	private static UpdateEnvironment updateEnvironment;

	public static UpdateEnvironment getSharedUpdateEnvironment() {
		if (updateEnvironment == null) {
			updateEnvironment = new UpdateEnvironment();
		}
		return updateEnvironment;
	}

	private UpdateEnvironment() {
		File tempFileDir = new File(tempDir);

		if (tempFileDir.exists()) {
			ApplicationPDB.deleteFiles(tempFileDir);
		}

		tempFileDir.mkdirs();

		this.tempFileIndex = 0;

		this.shouldKeepTemporaryFiles = false;
		this.shouldSaveXMLRequestFiles = false;
		this.shouldSaveXMLResponseFiles = false;
	}

	public boolean isShouldKeepTemporaryFiles() {
		return shouldKeepTemporaryFiles;
	}

	public boolean isShouldSaveXMLRequestFiles() {
		return shouldSaveXMLRequestFiles;
	}

	public boolean isShouldSaveXMLResponseFiles() {
		return shouldSaveXMLResponseFiles;
	}

	public void setShouldKeepTemporaryFiles(boolean shouldKeepTemporaryFiles) {
		this.shouldKeepTemporaryFiles = shouldKeepTemporaryFiles;
	}

	public void setShouldSaveXMLRequestFiles(boolean shouldSaveXMLRequestFiles) {
		this.shouldSaveXMLRequestFiles = shouldSaveXMLRequestFiles;
	}

	public void setShouldSaveXMLResponseFiles(
			boolean shouldSaveXMLResponseFiles) {
		this.shouldSaveXMLResponseFiles = shouldSaveXMLResponseFiles;
	}

	/**
	 * Names are sequential and zero-padded: with index 7 and "xml" the result is
	 * "<tempDir>/00007.xml"; a null extension becomes "tmp". Synchronized so each call gets its
	 * own index.
	 */
	public synchronized String temporaryFileWithExtension(String ext) {
		if (ext == null) {
			ext = "tmp";
		}

		return String.format("%s/%05d.%s", tempDir, tempFileIndex++, ext);
	}

	/**
	 * Copies the request's in-memory XML, or the file at xmlPath when there is none; I/O errors
	 * are ignored, and a partly written file may remain.
	 */
	public void saveXMLRequest(BaseRequest request) {
		if (shouldSaveXMLRequestFiles) {
			String file = temporaryFileWithExtension("xml");

			try {
				if (request.xmlData() == null) {

					FileInputStream fis = new FileInputStream(
							request.xmlPath());
					FileOutputStream fos = new FileOutputStream(file);

					byte[] buffer = new byte[4096];

					while (true) {
						int bytesRead = fis.read(buffer);

						if (bytesRead == -1) {
							break;
						}

						fos.write(buffer, 0, bytesRead);
					}

					fis.close();
					fos.close();
				} else {
					FileOutputStream fos = new FileOutputStream(file);
					fos.write(request.xmlData());
					fos.close();

				}

			} catch (IOException e) {

			}
		}
	}

	/**
	 * A null array only prints a warning; write errors are ignored.
	 */
	public void saveXMLResponse(byte[] xml) {
		if (shouldSaveXMLResponseFiles) {
			if (xml == null) {
				System.out
						.println("Warning: trying to save xml response with nil NSData pointer");
			} else {
				String file = temporaryFileWithExtension("xml");
				System.out.println("Saved XML request to " + file);

				try {

					FileOutputStream fos = new FileOutputStream(file);
					fos.write(xml);
					fos.close();

				} catch (IOException e) {

				}
			}
		}
	}
}
