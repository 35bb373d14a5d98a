/*
 * Gives the update tests a first start. freshStart points ApplicationPDB at the Robolectric
 * application and clears every static the update jobs share, and copyServerData fills a server
 * folder from the netupdate test resources. firstPhase and sdFile let tests parse a reply and name
 * files on the SD card.
 */
package zalnorix.bll.netUpdate;


import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.charset.StandardCharsets;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.robolectric.RuntimeEnvironment;

import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.lancher.ComponentList;
import zalnorix.bll.netUpdate.ActionItems.ActionPhase;
import zalnorix.bll.netUpdate.Parser.UpdatesResponse;
import zalnorix.bll.netUpdate.NUNotificationCenter.NUNotificationCenter;
import zalnorix.cpha.activity.R;

/** Puts the app's shared update state back to a first start on this test's folders. */
final class UpdateTestSupport {

	private UpdateTestSupport() {
	}

	static void freshStart() throws Exception {
		ApplicationPDB.mContext = RuntimeEnvironment.getApplication();
		ApplicationPDB.allowAccountInSystem = Boolean.parseBoolean(ApplicationPDB.mContext.getString(R.string.allowAccountInSystem));
		ApplicationPDB.applicationUpdateWasCall = false;
		new File(Environment.getExternalStorageDirectory(), "zalnoRix").mkdirs();
		// Private statics are cleared by reflection through setStatic; the other fields are set
		// directly.
		setStatic(ApplicationPDB.class, "internalStorageComponents", null);
		setStatic(UpdateEnvironment.class, "updateEnvironment", null);
		ComponentList.cList = null;
		UpdateMenager.updateManager = null;
		UpdateMenager.currentUpdatesPhase = null;
		UpdateMenager.listDownloadAction = null;
		UpdateMenager.installCountList = null;
		UpdateMenager.setIsCheckForUpdatesStart(false);
		UpdateMenager.setIsCheckForUpdatesFinish(false);
		UpdateMenager.setIsUpdatingStart(false);
		UpdateMenager.setIsUpdatingFinish(false);
		// Observers left by an earlier test are removed, so a notification reaches only this
		// test's own observers.
		NUNotificationCenter.removeAllObserver();
	}

	/** Copies the hand-made server folder (test resources netupdate/) into dataDir. */
	static void copyServerData(File dataDir) throws IOException, URISyntaxException {
		Path source = Paths.get(UpdateTestSupport.class.getResource("/netupdate").toURI());
		try (Stream<Path> paths = Files.walk(source)) {
			// Files.walk visits each folder before what it holds, so a target folder exists before
			// its files are copied; the source root itself maps to dataDir.
			for (Path path : (Iterable<Path>) paths::iterator) {
				// The relative path is turned into a string before resolving, since the resource
				// path and the data folder may come from different file system providers.
				Path target = dataDir.toPath().resolve(source.relativize(path).toString());
				if (Files.isDirectory(path))
					Files.createDirectories(target);
				else
					Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	/** Parses an updates reply as the updater does and gives its first phase. */
	static ActionPhase firstPhase(String reply) throws Exception {
		UpdatesResponse response = new UpdatesResponse(reply.getBytes(StandardCharsets.UTF_8), new Updater());
		if (!response.Parse())
			throw new AssertionError("reply not parsed: " + reply);
		// A reply with no phase throws here, so callers must pass at least one phase.
		return response.getActionPhases().get(0);
	}

	/**
	 * Names are taken relative to the SD card path: "Components/X" gives that path plus
	 * "/Components/X".
	 */
	static File sdFile(String name) {
		return new File(ApplicationPDB.getSDCardAbsolutePath() + "/" + name);
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
