/*
 * Tests the update protocol's pieces one at a time, mostly without a server. It covers parsing
 * hello and updates replies, ordering a phase's downloads, installing a zip, ending an update on a
 * refused connection, failing on a missing upload and matching notification names. Each test
 * starts from UpdateTestSupport.freshStart, so updater state and observers from earlier tests are
 * gone. Replies are built as XML strings and parsed the way the updater does, then the resulting
 * phases, actions and files are checked; zip archives are written into a temporary folder.
 */
package zalnorix.bll.netUpdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static zalnorix.bll.netUpdate.UpdateTestSupport.firstPhase;
import static zalnorix.bll.netUpdate.UpdateTestSupport.sdFile;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import zalnorix.bll.netUpdate.ActionItems.ActionItem;
import zalnorix.bll.netUpdate.ActionItems.ActionPhase;
import zalnorix.bll.netUpdate.ActionItems.DeleteAction;
import zalnorix.bll.netUpdate.ActionItems.DownloadAction;
import zalnorix.bll.netUpdate.ActionItems.EnumerateDatabaseAction;
import zalnorix.bll.netUpdate.ActionItems.PerformRPCAction;
import zalnorix.bll.netUpdate.ActionItems.UploadAction;
import zalnorix.bll.netUpdate.NUNotificationCenter.NUNotificationCenter;
import zalnorix.bll.netUpdate.NUNotificationCenter.NUNotificationsBase;
import zalnorix.bll.netUpdate.NUNotificationCenter.NotificationParam;
import zalnorix.bll.netUpdate.NUNotificationCenter.Notifications;
import zalnorix.bll.netUpdate.Parser.HelloResponse;
import zalnorix.bll.netUpdate.Parser.UpdatesResponse;

/** The rules the update jobs rest on: replies parsed, downloads ordered, zips installed, refusals ended. */
@RunWith(RobolectricTestRunner.class)
public class UpdateProtocolTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		UpdateTestSupport.freshStart();
	}

	@Test
	public void helloReplyGivesUpdateIdDeviceAndProperties() throws Exception {
		Updater updater = new Updater();
		// The url-properties set places "help" among the URL properties, while "motd", with no
		// set, lands among the text properties.
		String reply = "<hello update-id=\"42\"><userinfo email=\"a@b.c\"/><device type=\"tablet\"/>"
				+ "<program name=\"netupdate\" version=\"2\"/><property key=\"help\" value=\"http://h\" set=\"url-properties\"/>"
				+ "<property key=\"motd\" value=\"hi\"/><server-time time=\"1\"/></hello>";

		assertTrue(new HelloResponse(reply.getBytes(StandardCharsets.UTF_8), updater).Parse());
		assertEquals("42", updater.updateId);
		assertEquals("tablet", Device.descr());
		assertEquals("http://h", updater.propertyForKeyInSet("help", Updater.urlProperlySet()));
		assertEquals("hi", updater.propertyForKeyInSet("motd", Updater.textProperlySet()));

		// A hello without an update-id fails to parse and leaves a parser error behind instead of
		// throwing.
		HelloResponse noId = new HelloResponse("<hello/>".getBytes(StandardCharsets.UTF_8), updater);
		assertFalse(noId.Parse());
		assertNotNull(noId.getParserError());
	}

	@Test
	public void updatesReplyGivesPhasesOfActions() throws Exception {
		String reply = "<updates><phase name=\"Main Phase\">"
				+ "<download uuid=\"d1\" action=\"install\" changed=\"yes\" size=\"10\" package-name=\"P\">"
				+ "<iphone-file location=\"Components\" name=\"Components/P.component\" install-style=\"zip\" unzipped-size=\"20\"/></download>"
				+ "<download uuid=\"d2\" action=\"install-once\" changed=\"no\" package-name=\"P\" display-name=\"License\">"
				+ "<iphone-file location=\"Licenses\" name=\"Licenses/P.plist\"/></download></phase>"
				+ "<phase name=\"Housekeeping\">"
				+ "<upload uuid=\"u1\" changed=\"yes\" size=\"0\"><iphone-file location=\"\" name=\"Components/n.txt\"/></upload>"
				+ "<perform-rpc uuid=\"r1\"><rpc uuid=\"rpc1\" action-code=\"7\" report-result=\"yes\"><iphone-target target=\"t\"/></rpc></perform-rpc>"
				+ "<delete uuid=\"x1\"><iphone-file location=\"\" name=\"Components/old\"/></delete>"
				+ "<enumerate-databases uuid=\"e1\"><iphone-file location=\"\" name=\"Components/db\"/></enumerate-databases>"
				+ "</phase></updates>";
		UpdatesResponse response = new UpdatesResponse(reply.getBytes(StandardCharsets.UTF_8), new Updater());

		assertTrue(response.Parse());
		assertEquals(2, response.getActionPhases().size());
		ActionPhase main = response.getActionPhases().get(0);
		assertEquals("Main Phase", main.name);
		DownloadAction product = (DownloadAction) main.getActions().get(0);
		assertEquals("d1", product.uuid);
		assertEquals(10, product.size);
		// The file name is resolved to an absolute path ending in /Components/P.component, and
		// unzipped-size becomes zipSize.
		assertTrue(product.getFile().getPath().endsWith("/Components/P.component"));
		assertSame(iPhoneFile.tagFileInstallStyle.FileInstallStyleZip, product.getFile().installStyle);
		assertEquals(20, product.getFile().zipSize);
		DownloadAction licence = (DownloadAction) main.getActions().get(1);
		assertEquals("License", licence.getDisplayName());
		// action="install-once" maps to ActionTypeInstallOnce, and display-name is what
		// getDisplayName returns.
		assertSame(DownloadAction.ActionType.ActionTypeInstallOnce, licence.actionType);

		// The housekeeping actions keep the order of the reply: upload, perform-rpc, delete,
		// enumerate-databases.
		List<ActionItem> housekeeping = response.getActionPhases().get(1).getActions();
		assertEquals(4, housekeeping.size());
		assertTrue(housekeeping.get(0) instanceof UploadAction);
		PerformRPCAction rpcs = (PerformRPCAction) housekeeping.get(1);
		assertEquals(1, rpcs.rpcs_.size());
		assertEquals(7, rpcs.rpcs_.get(0).actionCode);
		assertTrue(rpcs.rpcs_.get(0).shouldReportResult);
		assertEquals("t", rpcs.rpcs_.get(0).target.getTargetID());
		assertTrue(housekeeping.get(2) instanceof DeleteAction);
		assertTrue(housekeeping.get(3) instanceof EnumerateDatabaseAction);

		// A reply with no phase still parses and gives an empty phase list.
		String noPhase = "<updates/>";
		UpdatesResponse last = new UpdatesResponse(noPhase.getBytes(StandardCharsets.UTF_8), new Updater());
		assertTrue(last.Parse());
		assertTrue(last.getActionPhases().isEmpty());
	}

	@Test
	public void orderingPutsEachLicenceAfterItsProductAndDropsWhatIsInstalled() throws Exception {
		// D.component is made on the SD card so that p-d, unchanged and already installed, is
		// dropped from the phase.
		sdFile("Components/D.component").mkdirs();
		String reply = "<updates><phase name=\"Main Phase\">"
				+ download("l-a", "A", "License", "Licenses/A.plist", "yes")
				+ download("p-b", "B", null, "Components/B.component", "yes")
				+ download("p-a", "A", null, "Components/A.component", "no")
				+ download("l-c", "C", "License", "Licenses/C.plist", "yes")
				+ download("p-d", "D", null, "Components/D.component", "no")
				+ "</phase></updates>";
		ActionPhase phase = firstPhase(reply);

		// Traced: the input l-a, p-b, p-a, l-c, p-d becomes p-b, p-a, l-a, l-c. p-d goes because
		// it is unchanged and installed, while p-a stays though unchanged because A.component is
		// absent. Licences move behind the products, so l-a follows p-a, and l-c is kept though no
		// product C is listed.
		phase.OrderingActions();

		List<String> order = new ArrayList<String>();
		for (ActionItem item : phase.getActions())
			order.add(item.uuid);
		assertEquals("[p-b, p-a, l-a, l-c]", order.toString());
		assertEquals(3, phase.getDownloadActions().size());
	}

	@Test
	public void zipInstallMovesItsOneTopEntryToThePath() throws Exception {
		iPhoneFile file = new iPhoneFile("Components", "Components/Z.component");
		file.installStyle = iPhoneFile.tagFileInstallStyle.FileInstallStyleZip;
		ArrayList<Exception> errors = new ArrayList<Exception>();

		assertTrue(file.installFileFromSource(zip("Z.component/Info.plist"), null, errors));
		assertTrue(sdFile("Components/Z.component/Info.plist").isFile());

		iPhoneFile two = new iPhoneFile("Components", "Components/Two.component");
		two.installStyle = iPhoneFile.tagFileInstallStyle.FileInstallStyleZip;
		// Two top entries, a and b, give no single folder to move, so the install fails and no
		// Two.component is created.
		assertFalse(two.installFileFromSource(zip("a/Info.plist", "b/Info.plist"), null, errors));
		assertFalse(sdFile("Components/Two.component").exists());
	}

	@Test(timeout = 30000)
	public void refusedConnectionEndsTheUpdateWithAnError() throws Exception {
		final List<Object> reported = new ArrayList<Object>();
		NUNotificationCenter.AddObserver(new NUNotificationsBase() {
			@Override
			public void NUNotificationUpdateError(NotificationParam param) {
				reported.add(param.userInfo.get("errors"));
			}
		}, Notifications.NUNotificationUpdateError);
		// The test needs a refused connection, so it first checks that nothing listens on the
		// port; this class starts no StubServer.
		assertFalse("nothing may listen on the server port", portOpen());

		// update returns only after reporting, so exactly one NUNotificationUpdateError is heard,
		// carrying a non-empty errors list; the timeout guards against a hang.
		new Updater().update();

		assertEquals(1, reported.size());
		assertFalse(((List<?>) reported.get(0)).isEmpty());
	}

	@Test
	public void aMissingUploadFileEndsInAnError() throws Exception {
		String reply = "<updates><phase name=\"Housekeeping\">"
				+ "<upload uuid=\"u1\" changed=\"yes\" size=\"0\" missing-is-error=\"yes\"><iphone-file location=\"\" name=\"Components/none.txt\"/></upload>"
				+ "<upload uuid=\"u2\" changed=\"yes\" size=\"0\"><iphone-file location=\"\" name=\"Components/none.txt\"/></upload>"
				+ "</phase></updates>";
		List<ActionItem> uploads = firstPhase(reply).getActions();

		// With missing-is-error="yes" the missing file makes the upload fail with one error;
		// without the attribute the same missing file is skipped and the upload succeeds.
		assertFalse(uploads.get(0).doPerform());
		assertEquals(1, uploads.get(0).errors_.size());
		assertTrue("without the attribute a missing file is skipped", uploads.get(1).doPerform());

		// A request told to upload a file that does not exist also ends with one error after run.
		NetupdateRequest request = new NetupdateRequest(UpdateProfile.getSharedUpdateProfile(), "upload", null);
		request.uploadFile(sdFile("Components/none.txt").getPath());
		request.run();
		assertEquals(1, request.getErrors().size());
	}

	@Test
	public void anObserverHearsANameEqualToItsOwn() throws Exception {
		final List<String> heard = new ArrayList<String>();
		NUNotificationCenter.AddObserver(new NUNotificationsBase() {
			@Override
			public void NUNotificationUpdateError(NotificationParam param) {
				heard.add(param.name);
			}
		}, Notifications.NUNotificationUpdateError);

		// A new String with the same characters as the notification name is a different object, so
		// the observer is found only if names are compared by content.
		NUNotificationCenter.SendNotification(new String(Notifications.NUNotificationUpdateError), null);

		assertEquals(1, heard.size());
	}

	/**
	 * Builds one download element with a size of 1 and action install; a null displayName leaves
	 * out the display-name attribute.
	 */
	private static String download(String uuid, String pack, String displayName, String name, String changed) {
		return "<download uuid=\"" + uuid + "\" action=\"install\" changed=\"" + changed + "\" size=\"1\" package-name=\"" + pack + "\""
				+ (displayName == null ? "" : " display-name=\"" + displayName + "\"") + "><iphone-file location=\"\" name=\"" + name + "\"/></download>";
	}

	/**
	 * Writes a zip to a new temporary file with one entry per name, each holding the same small
	 * plist text, and returns its path. A name with a slash puts the entry under a folder, which
	 * is how the top entry is set.
	 */
	private String zip(String... entries) throws Exception {
		File zip = temp.newFile();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		for (String entry : entries) {
			out.putNextEntry(new ZipEntry(entry));
			out.write("<plist/>".getBytes(StandardCharsets.UTF_8));
			out.closeEntry();
		}
		out.close();
		return zip.getPath();
	}

	/**
	 * A connection that opens means something listens, and try-with-resources closes it again; a
	 * refused connection throws IOException and gives false.
	 */
	private static boolean portOpen() {
		try (java.net.Socket socket = new java.net.Socket("localhost", StubServer.PORT)) {
			return true;
		} catch (java.io.IOException e) {
			return false;
		}
	}
}
