/*
 * Runs FTPHelper, DownloadActivity and UploadActivity against an AlbumFtpServer serving
 * target/ftp-home, started once for the class. Each test begins from a fresh app and an emptied
 * image folder on the server. It seeds two complete albums with _name.txt descriptions and a
 * complete album named like a built-in one. Tests that stop the server start a new one in finally,
 * so the tests after them still find it.
 */
package com.op.photoclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.op.photoclock.stubs.AlbumFtpServer;
import com.op.photoclock.widgetlite.R;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Download and upload through FTPHelper, against the album server's replacement on this machine. */
@RunWith(RobolectricTestRunner.class)
public class AlbumServerTest {
	/**
	 * The same home serves every server started in this class.
	 */
	private static final File HOME = new File("target/ftp-home");
	private static AlbumFtpServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new AlbumFtpServer(HOME);
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * UTF-8 both ways, so descriptions compare exactly.
	 */
	private static void write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
		TestSupport.deleteAll(server.images);
		// writeAlbum returns the album's folder, here the parent of its description. "[4] Birds"
		// carries a count that the download tests see rise.
		write(new File(TestSupport.writeAlbum(new File(server.images, "birds"), 10), "_name.txt"), "[4] Birds");
		write(new File(TestSupport.writeAlbum(new File(server.images, "cars"), 10), "_name.txt"), "Cars");
		// a built-in album's name is not offered again
		TestSupport.writeAlbum(new File(server.images, "food"), 10);
	}

	/**
	 * The list arrives from a background fetch, so this waits until the spinner has an adapter.
	 */
	private static DownloadActivity openDownload() throws InterruptedException {
		DownloadActivity download = Robolectric.setupActivity(DownloadActivity.class);
		Spinner albums = (Spinner) download.findViewById(R.id.downloadTypeSpinner);
		TestSupport.waitFor(() -> albums.getAdapter() != null);
		return download;
	}

	@Test
	public void downloadListsTheServersNewAlbumsWithTheirSamples() throws Exception {
		DownloadActivity download = openDownload();
		assertEquals("Retrieved albums successfully from web",
				((TextView) download.findViewById(R.id.downloadMessageTextView)).getText());
		Spinner albums = (Spinner) download.findViewById(R.id.downloadTypeSpinner);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < albums.getCount(); i++) {
			names.add(albums.getItemAtPosition(i).toString());
		}
		// Sorted so the check does not hang on the server's listing order; the built-in "food"
		// must be absent.
		names.sort(null);
		assertEquals(Arrays.asList("birds", "cars"), names);
		// the selected album's sample, its digit 8
		ImageView sample = (ImageView) download.findViewById(R.id.downloadSampleImageView);
		// The sample is fetched after the list, so it is waited for too.
		TestSupport.waitFor(() -> TestSupport.shows(((BitmapDrawable) sample.getDrawable()).getBitmap(),
				TestSupport.digitColor(8)));

		download.findViewById(R.id.webAlbumsButton).performClick();
		// The web albums button opens an http address.
		assertEquals("http", shadowOf(download).getNextStartedActivity().getData().getScheme());
	}

	@Test
	public void aDownloadWritesTheTenDigitsAndCountsIt() throws Exception {
		// Fetches the album list before the downloads.
		FTPHelper.getAllCategoriesOnline();
		assertEquals("Dowloaded all birds from server", FTPHelper.ftpDownload("birds"));
		// A count in brackets goes up by one, 4 to 5; with no count, as "Cars", "[1]" is put in
		// front with no space.
		assertEquals("[5] Birds", read(new File(server.images, "birds/_name.txt")));
		FTPHelper.ftpDownload("cars");
		assertEquals("[1]Cars", read(new File(server.images, "cars/_name.txt")));
		// brackets without a count in them: the count starts in front
		write(new File(TestSupport.writeAlbum(new File(server.images, "cats"), 10), "_name.txt"), "Cats [mine]");
		assertEquals("Dowloaded all cats from server", FTPHelper.ftpDownload("cats"));
		assertEquals("[1]Cats [mine]", read(new File(server.images, "cats/_name.txt")));
		File birds = new File(FileHelper.DOWNLOADS_DIR, "birds");
		for (int i = 0; i < 10; i++) {
			assertTrue(TestSupport.shows(FileHelper.decodeFile(new File(birds, i + ".jpg").getPath(), 1),
					TestSupport.digitColor(i)));
		}
		// A complete downloaded album is now offered among the read-only albums.
		assertTrue(FileHelper.filterForFullTypes(true, true, false).contains("birds"));

		TestSupport.writeAlbum(new File(server.images, "half"), 9);
		// Nine digits on the server are refused, and no complete album is left to list.
		assertEquals("All numbers not defined on ftp server", FTPHelper.ftpDownload("half"));
		assertFalse(FileHelper.filterForFullTypes(true, true, false).contains("half"));
	}

	@Test
	public void aFailedTransferIsReportedAndNotCounted() throws Exception {
		FTPHelper.getAllCategoriesOnline();
		// the server lists a 5.jpg that it cannot send
		File five = new File(server.images, "birds/5.jpg");
		five.delete();
		// A link to a file that does not exist keeps 5.jpg in the listing but makes its transfer
		// fail.
		Files.createSymbolicLink(five.toPath(), new File(server.images, "birds/gone.jpg").getAbsoluteFile().toPath());
		assertEquals("cannot download ftp dir to sd card, dir=birds for file=5.jpg", FTPHelper.ftpDownload("birds"));
		// A failed download leaves the count at 4.
		assertEquals("[4] Birds", read(new File(server.images, "birds/_name.txt")));
	}

	@Test
	public void anUploadPutsACompleteAlbumAndItsDescriptionOnTheServer() throws Exception {
		File mine = TestSupport.writeAlbum(new File(TestSupport.ROOT, "mine"), 10);
		TestSupport.writeAlbum(new File(TestSupport.ROOT, "half"), 4);
		UploadActivity upload = Robolectric.setupActivity(UploadActivity.class);
		Spinner albums = (Spinner) upload.findViewById(R.id.uploadTypeSpinner);
		// Only complete user albums can be uploaded, so "half", with 4 digits, is left out.
		assertEquals(1, albums.getCount());
		assertEquals("mine", albums.getSelectedItem().toString());

		assertEquals("Uploaded images successfully to server", FTPHelper.ftpUpload("mine", "<B>My album</B>"));
		for (int i = 0; i < 10; i++) {
			assertTrue(Arrays.equals(Files.readAllBytes(new File(mine, i + ".jpg").toPath()),
					Files.readAllBytes(new File(server.images, "mine/" + i + ".jpg").toPath())));
		}
		assertEquals("<B>My album</B>", read(new File(server.images, "mine/" + FTPHelper.FTP_UPLOAD_NAME_FILE)));
		// The upload adds nothing to the local folder, which still holds just the 10 digits.
		assertEquals(10, mine.list().length);
		assertTrue(FTPHelper.ftpUpload("half", "x").startsWith("All numbers not defined"));
	}

	@Test
	public void aServerThatIsDownGivesTheStatusMessage() throws Exception {
		server.stop();
		try {
			DownloadActivity download = openDownload();
			assertTrue(((TextView) download.findViewById(R.id.downloadMessageTextView)).getText().toString()
					.startsWith("Oh no!\nProblems connecting to web"));
			// With no server, the message changes and the download button stays disabled.
			assertFalse(download.findViewById(R.id.downloadButton).isEnabled());
		} finally {
			server = new AlbumFtpServer(HOME);
			server.start();
		}
	}

	@Test
	public void theListsDialogGoesWithItsScreenWhenTheScreenTurns() throws Exception {
		// a server that answers only when told, so the list is still coming when the screen turns
		server.stop();
		// A bare socket on port 21 accepts connections but never replies, so the fetch hangs.
		try (ServerSocket slow = new ServerSocket(21, 5, InetAddress.getByName("127.0.0.1"))) {
			ActivityController<DownloadActivity> screen = Robolectric.buildActivity(DownloadActivity.class).setup();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			screen.recreate();
			// Recreating the screen must close the progress dialog of the old one.
			assertFalse(dialog.isShowing());
			slow.accept().close();
			// Each accept takes one waiting connection and closes it at once. Both are taken
			// before the new screen's spinner is awaited.
			slow.accept().close();
			Spinner albums = (Spinner) screen.get().findViewById(R.id.downloadTypeSpinner);
			TestSupport.waitFor(() -> albums.getAdapter() != null);
		} finally {
			server = new AlbumFtpServer(HOME);
			server.start();
		}
	}

	@Test
	public void theLiteBuildRefusesDownloadAndUpload() throws Exception {
		DownloadActivity download = openDownload();
		download.findViewById(R.id.downloadButton).performClick();
		// Download in the lite build shows a toast, opens a market address and creates no
		// downloads folder.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Download is disabled for Lite version"));
		assertEquals("market", shadowOf(download).getNextStartedActivity().getData().getScheme());
		assertFalse(new File(FileHelper.DOWNLOADS_DIR).exists());

		TestSupport.writeAlbum(new File(TestSupport.ROOT, "mine"), 10);
		UploadActivity upload = Robolectric.setupActivity(UploadActivity.class);
		upload.findViewById(R.id.uploadButton).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Upload is disabled for Lite version"));
		assertEquals("market", shadowOf(upload).getNextStartedActivity().getData().getScheme());
		// Upload in the lite build sends nothing to the server.
		assertFalse(new File(server.images, "mine").exists());
	}
}
