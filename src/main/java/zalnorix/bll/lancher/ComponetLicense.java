/*
 * Reads one component license from an XML properties file, decides whether it applies, and can
 * check a file's RSA signature against an X.509 certificate. The constructor loads the file.
 * getDataFromProperty then copies its fields and, the first time a component id is seen, records a
 * start date in shared preferences. isLicened compares the license's device id, component id and
 * expiration date with the current subscription and date. The static helpers read a certificate,
 * and a whole file into memory, for verefySing.
 */
package zalnorix.bll.lancher;

import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.TimeZone;

import zalnorix.bll.ApplicationPDB;

public class ComponetLicense {

	public String componentUniqueIdentifier = "";
	public String deviceUniqueIdentifier = "";
	public String licenseType = "";
	Properties licensePropery = new Properties();
	public Date expirationDate;

	/**
	 * A missing or unreadable file leaves the properties empty, so the fields keep their ""
	 * defaults and expirationDate stays null.
	 */
	public ComponetLicense(String licenseFilePath) {
		try {
			if (new File(licenseFilePath).exists()) {
				licensePropery.loadFromXML(new FileInputStream(licenseFilePath));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		getDataFromProperty();
	}

	public void getDataFromProperty() {
		if (licensePropery.size() > 0) {
			// A key absent from a non-empty file makes its field null.
			componentUniqueIdentifier = licensePropery
					.getProperty("componentUniqueIdentifier");
			deviceUniqueIdentifier = licensePropery
					.getProperty("deviceUniqueIdentifier");
			licenseType = licensePropery.getProperty("licenseType");
			expirationDate = convertdate(licensePropery
					.getProperty("expirationDate"));
			SharedPreferences prefs = ApplicationPDB.mContext
					.getSharedPreferences("componentLicenese", 0);
			SharedPreferences.Editor Eprefs;
			Eprefs = prefs.edit();
			// The flag and start date are stored only the first time an id is seen, so later loads
			// keep the first start date; commit writes synchronously.
			if (prefs.getBoolean(componentUniqueIdentifier + "_exist", false) == false) {
				Eprefs.putBoolean(componentUniqueIdentifier + "_exist", true);
				Eprefs.putString(componentUniqueIdentifier + "_DateStart",
						ApplicationPDB.serverDate.toLocaleString());
			}
			Eprefs.commit();
		}
	
	}

	private Date convertdate(String dateString) {
		Date rezDate = new Date();

		SimpleDateFormat m_dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss'Z'");
		m_dateFormat.setTimeZone(TimeZone.getTimeZone("Z"));

		try {
			// The 'Z' in the pattern is matched as literal text; a value that fails to parse, null
			// included, leaves rezDate at the current time.
			rezDate = m_dateFormat.parse(dateString);
		} catch (Exception e) {
		}
		return rezDate;
	}

	/**
	 * Returns true when the device id differs from the subscription id, when UID is not this
	 * license's component, or when a "subexp", "permanent" or "trial" license has a negative day
	 * count; every other case returns false.
	 */
	public boolean isLicened(String UID) {
		if (!ApplicationPDB.getSubscriptionId().equals(deviceUniqueIdentifier)) {
			return true;
		}
		if (!UID.equals(componentUniqueIdentifier)) {
			return true;
		}
		Log.v("#########licenseType:", " type: " + licenseType);
		if (licenseType.equals("subexp") || licenseType.equals("permanent")
				|| licenseType.equals("trial")) {
			ApplicationPDB.mContext
					.getSharedPreferences("componentLicenese", 0);
			int daysLeft = 0;
			// The day count uses the server date when internet is flagged available, and the
			// device clock otherwise.
			if (ApplicationPDB.internetAvaleble) {
				daysLeft = ApplicationPDB.getDaysDistenition(ApplicationPDB.serverDate, expirationDate);
			} else {
				daysLeft = ApplicationPDB.getDaysDistenition(new Date(), expirationDate);
			}
			Log.v("@@@@@@@@@@@@@@@@@@@@@", "leftDays:" + daysLeft);
			if (daysLeft < 0) {
				return true;
			} else {
				return false;
			}

		}
		return false;
	}

	/**
	 * Result codes: 1 when the SHA1withRSA signature over the content file verifies, -3 when the
	 * signature file is missing, and -4 when verification fails or any step throws, such as on an
	 * unreadable certificate.
	 */
	public int verefySing(String pathToCerteficate, String pathToContent,
			String pathToSign) {
		try {

			// Public Key
			Certificate cer = getCerteficate(pathToCerteficate);
			PublicKey pubkey1 = cer.getPublicKey();

			String signalg = "SHA1withRSA";
			File f = new File(pathToSign);
			if(f.exists()==false){return -3;}
			// Signature
			byte[] sigbytes = getBytesFromFile(f);

			// Verify Signature
			Signature verifyalg = Signature.getInstance(signalg);
			verifyalg.initVerify(pubkey1);
			verifyalg.update(getBytesFromFile(new File(pathToContent)));
			if (verifyalg.verify(sigbytes)) {
				return 1;
			} else {
				return -4;
			}
		} catch (Exception ex) {
			System.out.println("Error " + ex); 
		}
		return -4;
	}

	/**
	 * Exceptions are printed and swallowed, so the result is null when the file cannot be opened
	 * or parsed.
	 */
	public static Certificate getCerteficate(String pathToCrt) {
		FileInputStream in1 = null;
		try {
			in1 = new FileInputStream(pathToCrt);
		} catch (FileNotFoundException e2) {
			e2.printStackTrace();
		}
		CertificateFactory cf = null;
		try {
			cf = CertificateFactory.getInstance("X.509");
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		Certificate crt = null;
		try {
			crt = cf.generateCertificate(in1);
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		return crt;
	}

	/**
	 * Returns null for a missing file, and throws when the file is larger than Integer.MAX_VALUE
	 * bytes or ends before its expected length.
	 */
	public static byte[] getBytesFromFile(File file) throws IOException {
		byte[] ret = null;
		if(file.exists()==false){return ret;}
		
		long length = file.length();
		if (length > Integer.MAX_VALUE) {
			throw new IOException(String.format(
					"The file %s is too large to be hold in a byte array",
					file.getName()));
		}
		ret = new byte[(int) length];
		InputStream is = new FileInputStream(file);
		int total = 0;
		// read can return fewer bytes than asked for, so the loop keeps filling from total until
		// the buffer is full or the stream ends.
		while (total < ret.length) {
			int r = is.read(ret, total, ret.length - total);
			if (r < 0) {
				break;
			}
			total += r;
		}
		is.close();
		if (total < ret.length) {
			throw new IOException("Faile to read all contents of file: "
					+ file.getName());
		}
		return ret;
	}

}
