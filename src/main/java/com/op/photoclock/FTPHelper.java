package com.op.photoclock;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.op.photoclock.tracker.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileFilter;

public class FTPHelper {
	/** The album server; the setting photoclock.ftp.url points it elsewhere, such as this machine. */
	public static final String FTP_URL = System.getProperty("photoclock.ftp.url", "ftp.photoclock.example");
	public static final String FTP_USER_NAME = "clockuser";
	public static final String FTP_PASSWORD = "YOUR_FTP_PASSWORD";
	public static final String FTP_UPLOAD_URL = "www/apps/android/photoClock/images/";
	public static final String ABOUT_WEB_PAGE = "http://www.photoclock.example/apps/android/photoClock/index.php";
	public static final String FTP_UPLOAD_NAME_FILE = "_name.txt";

	/**
	 * Gets all categories from ftp download folder and puts in arraylist of
	 * strings which is returned. The first entry is a status message.
	 * 
	 */
	public static ArrayList<String> getAllCategoriesOnline() {
		FTPClient client = null;
		String msg = null;
		boolean listed = false;
		ArrayList<String> onlineCategories = new ArrayList<String>();
		// The map is replaced rather than cleared, so any caller still holding the old map keeps
		// the previous samples.
		StoredBitmap.downloadCat2SampleBitmap = new HashMap<String, Bitmap>();
		try {
			client = new FTPClient();
			client.connect(FTP_URL);
			client.login(FTP_USER_NAME, FTP_PASSWORD);
			client.enterLocalPassiveMode();
			client.setFileType(FTPClient.BINARY_FILE_TYPE);
			FTPFile[] allFiles = client.listFiles(FTP_UPLOAD_URL);
			listed = allFiles.length > 0;
			String lastPath = "temp";
			for (FTPFile ftpFile : allFiles) {
				if (ftpFile.isDirectory()) {
					String catName = ftpFile.getName();
					// A category is offered only when it is in neither the static nor the user
					// map, but its sample is still fetched either way and is kept only when it is
					// offered.
					boolean add = !StoredBitmap.staticCat2SampleBitmap.keySet()
							.contains(catName)
							&& !StoredBitmap.userCat2SampleBitmap.keySet()
									.contains(catName);
					if (add) {
						onlineCategories.add(catName);
					}

					// Every sample is written to the same file under the "temp" folder, since
					// lastPath never changes, so each category overwrites the previous one before
					// it is decoded.
					String path = "/sdcard/photoClock/" + lastPath + "/";
					File newDir = new File(path);
					if (!newDir.isDirectory()) {
						newDir.mkdir();
					}

					// get a sample bitmap - the same image (8.jpg) is used
					// for every thumbnail
					int i = 8;
					path = path + i + ".jpg";
					boolean status;
					try (FileOutputStream desFileStream = new FileOutputStream(path)) {
						status = client.retrieveFile(FTP_UPLOAD_URL
								+ catName + "/" + i + ".jpg", desFileStream);
					}
					if (status) {
						Bitmap bitmap = BitmapFactory.decodeFile(path);
						if (bitmap != null && add) {
							StoredBitmap.downloadCat2SampleBitmap.put(catName,
									bitmap);
							Logger.logV("getAllCategoriesOnline added sample downloadCat2SampleBitmap="
									+ catName);
						}
					} else {
						// msg starts as null, so the first append produces text beginning with
						// "null", and msg is never returned from this method.
						msg += " | " + path + " cannot be found on sdcard";
					}
				}
			}
			client.logout();
		} catch (IOException e) {
			msg += " | " + getStackTrace(e);
		} finally {
			try {
				client.disconnect();
			} catch (IOException e) {
				msg += " | " + getStackTrace(e);
			}
		}
		String info;
		// Success is judged by whether the server listed any album, so a server holding only
		// albums already known locally is no connection problem.
		if (listed) {
			info = "Retrieved albums successfully from web";
		} else {
			info = "Oh no!\nProblems connecting to web\nPlease try again using\na strong wifi signal";
		}
		// Index 0 always holds the status text and the category names follow from index 1, so
		// callers must skip the first entry.
		onlineCategories.add(0, info);

		return onlineCategories;
	}

	/**
	 * Uploads the images in the given path to the server with the given format
	 * type and name.
	 * 
	 * @return a message describing what has happened
	 */
	public static String ftpUpload(String formatType, String name) {
		String msg = null;
		boolean allStoredOK = true;
		FTPClient client = new FTPClient();
		try {
			client.connect(FTP_URL);
			client.login(FTP_USER_NAME, FTP_PASSWORD);
			client.enterLocalPassiveMode();
			client.setFileType(FTPClient.BINARY_FILE_TYPE);
			String dirPath = "/sdcard/photoClock/" + formatType;
			File thisDir = new File(dirPath);
			// check all files exist first

			File files[] = thisDir.listFiles();
			// Exactly ten entries are required, for the ten digits; an extra file such as a
			// leftover name file makes the count fail. A missing directory makes listFiles return
			// null, which this check does not catch.
			if (files.length != 10) {
				return "All numbers not defined for format=" + formatType;
			}

			FTPFile[] existingDirs = client.listFiles(FTP_UPLOAD_URL);
			// The album directory is created only when no entry of that name is already in the
			// upload folder.
			boolean create = true;
			for (FTPFile ftpFile : existingDirs) {
				if (formatType.equals(ftpFile.getName())) {
					create = false;
					break;
				}
			}
			if (create) {
				boolean res = client.makeDirectory(FTP_UPLOAD_URL + formatType);
				if (!res) {
					msg = "Cannot make album directory for:" + formatType
							+ " on web server";

				}
			}

			File dir = new File(dirPath);

			files = dir.listFiles();
			for (File file : files) {
				String fileName = file.getName();
				boolean res;
				try (FileInputStream srcFileStream = new FileInputStream(dirPath
						+ "/" + fileName)) {
					res = client.storeFile(FTP_UPLOAD_URL + formatType
							+ "/" + fileName, srcFileStream);
				}
				if (!res) {
					msg = "cannot upload file to ftp dir=" + formatType
							+ " for file=" + fileName;
					allStoredOK = false;
					break;
				}
				Logger.logV("ftpUpload added type=" + formatType);
			}

			// The name file is written inside the album folder only after the digit images have
			// been uploaded, and it is deleted again afterwards so that the ten-file check still
			// passes on the next upload.
			String nameFileStr = dirPath + "/" + FTP_UPLOAD_NAME_FILE;
			FileOutputStream fos1 = new FileOutputStream(nameFileStr);
			OutputStreamWriter out = new OutputStreamWriter(fos1);
			out.write(name);
			out.flush();
			out.close();
			FileInputStream srcFileStream = new FileInputStream(dirPath + "/"
					+ FTP_UPLOAD_NAME_FILE);
			boolean res = client.storeFile(FTP_UPLOAD_URL + formatType + "/"
					+ FTP_UPLOAD_NAME_FILE, srcFileStream);
			if (!res) {
				msg = "cannot upload file to ftp dir=" + formatType
						+ " for file=" + FTP_UPLOAD_NAME_FILE;
				allStoredOK = false;
			}
			srcFileStream.close();

			File tempFile = new File(nameFileStr);
			tempFile.delete();

			client.logout();
			// When no step has set msg, appending here turns it into text beginning with "null".
			msg += " | logged out";
		} catch (IOException e) {
			msg += " | " + getStackTrace(e);
			allStoredOK = false;
		} finally {
			try {
				client.disconnect();
				msg += " | disconnected";
			} catch (IOException e) {
				msg += " | " + getStackTrace(e);
			}
		}
		// Any recorded message is replaced by the success text whenever no upload failed,
		// including the directory-creation message.
		if (allStoredOK) {
			msg = "Uploaded images successfully to server";
		}
		return msg;
	}

	/**
	 * Increases the download count of the given album/category type on the
	 * server.
	 * 
	 * @param client
	 *            the ftp client on which this setting will be made
	 * @param formatType
	 *            the album/category type eg angry birds
	 * @return null if successful, error string otherwise
	 */
	private static String updateDownloadNumber(FTPClient client, String formatType) {
		String msg = "Could not update the download count";
		try {
			// This reuses the "temp" folder that getAllCategoriesOnline fills, so that folder must
			// exist before this runs.
			String path = "/sdcard/photoClock/temp/" + FTP_UPLOAD_NAME_FILE;
			boolean status;
			try (FileOutputStream fos1 = new FileOutputStream(path)) {
				status = client.retrieveFile(FTP_UPLOAD_URL + formatType
						+ "/" + FTP_UPLOAD_NAME_FILE, fos1);
			}
			if (status) {
				FileInputStream fin = new FileInputStream(path);
				int c;
				String text = "";
				while ((c = fin.read()) != -1) {
					text += (char) c;
				}
				fin.close();

				// the count is stored between square brackets, e.g. "[12]"
				int sqIndSt = text.indexOf("[");
				int sqIndEnd = text.indexOf("]");
				String newText;
				if (sqIndSt != -1 && sqIndEnd > sqIndSt
						&& text.substring(sqIndSt + 1, sqIndEnd).matches("[0-9]+")) {
					// Only the first "[" and the first "]" are used. For "[12] Birds" the result
					// is "[13] Birds", and a text with no count between them, such as "Birds" or
					// "Birds [mine]", becomes "[1]" followed by the text.
					String numStr = text.substring(sqIndSt + 1, sqIndEnd);
					int num = Integer.parseInt(numStr);
					num++;
					newText = text.substring(0, sqIndSt + 1) + num
							+ text.substring(sqIndEnd, text.length());
				} else {
					newText = "[1]" + text;
				}

				FileOutputStream nameFOS = new FileOutputStream(path);
				OutputStreamWriter out = new OutputStreamWriter(nameFOS);
				out.write(newText);
				out.flush();
				out.close();
				boolean res;
				try (FileInputStream nameFIS = new FileInputStream(path)) {
					res = client.storeFile(FTP_UPLOAD_URL + formatType
							+ "/" + FTP_UPLOAD_NAME_FILE, nameFIS);
				}
				if (res) {
					File tempFile = new File(path);
					boolean delete = tempFile.delete();
					if (delete) {
						// Success is reported only when the upload and the local delete both
						// succeed, and the failure message is returned otherwise.
						msg = null;
					}
				}
			}
		} catch (IOException e) {
			// the failure message is returned
		}
		return msg;
	}

	/**
	 * Downloads the given category from ftp server. The images are stored in
	 * the downloads folder and the category is added to the
	 * downloadCat2SampleBitmap map.
	 * 
	 */
	public static String ftpDownload(String formatType) {
		String msg = null;
		boolean allRetrieved = true;
		FTPClient client = new FTPClient();
		StoredBitmap.downloadCat2SampleBitmap = new HashMap<String, Bitmap>();

		// initiate connection
		try {
			client.connect(FTP_URL);
			client.login(FTP_USER_NAME, FTP_PASSWORD);
			client.enterLocalPassiveMode();
			client.setFileType(FTPClient.BINARY_FILE_TYPE);

			String path = "/sdcard/photoClock/downloads/";
			File downloadsDir = new File(path);
			// Both branches only set msg, and the later steps overwrite it.
			if (downloadsDir.exists()) {
				msg = "Downloads dir already exists on sd card";
			} else {
				boolean mkdir = downloadsDir.mkdir();
				if (!mkdir) {
					msg = "Could not create downloads dir on sd-card";
				}
			}

			path = "/sdcard/photoClock/downloads/" + formatType;
			File thisDir = new File(path);
			if (thisDir.exists()) {
				msg = "Album already exists on sd card";
			} else {
				boolean mkdir = thisDir.mkdir();
				if (mkdir) {
					// The category is entered with a null sample until 8.jpg arrives below.
					StoredBitmap.downloadCat2SampleBitmap.put(formatType, null);
						Logger.logV("downloadCat2SampleBitmap download added type="
								+ formatType);
				}
			}

			FTPFileFilter filter = new FTPFileFilter() {

				@Override
				public boolean accept(FTPFile ftpFile) {
					// The filter keeps names containing ".jpg" anywhere after the first character,
					// so "a.jpg.bak" also passes.
					return ftpFile.getName() != null
							&& ftpFile.getName().indexOf(".jpg") > 0;
				}
			};
			FTPFile[] files = client.listFiles(FTP_UPLOAD_URL + formatType,
					filter);
			if (files.length != 10) {
				msg = "All numbers not defined on ftp server";
				return msg;
			}

			for (FTPFile ftpFile : files) {
				if (!ftpFile.isDirectory()) {
					String fileName = ftpFile.getName();
					String fullPathName = path + "/" + fileName;
					// Names come from the server, so each target path is checked against the album
					// folder before anything is written.
					if (!isInsideDir(thisDir, new File(fullPathName))) {
						msg = "cannot download ftp dir to sd card, dir="
								+ formatType + " for file=" + fileName;
						allRetrieved = false;
						break;
					}
					boolean status;
					try (FileOutputStream desFileStream = new FileOutputStream(fullPathName)) {
						status = client.retrieveFile(FTP_UPLOAD_URL
								+ formatType + "/" + fileName, desFileStream);
					}
					// Only a whole transfer gives the album its sample.
					if (status && fileName.equals("8.jpg")) {
						Bitmap decodeFile = BitmapFactory.decodeFile(fullPathName);
						StoredBitmap.downloadCat2SampleBitmap.put(formatType,
								decodeFile);
							Logger.logV("downloadCat2SampleBitmap download added sample type="
									+ formatType);
					}
					if (!status) {
						msg = "cannot download ftp dir to sd card, dir="
								+ formatType + " for file=" + fileName;
						allRetrieved = false;
						break;
					}
				}
			}

			// Only a whole download is counted. This replaces any earlier message; it is null when
			// the count was updated.
			if (allRetrieved) {
				msg = updateDownloadNumber(client, formatType);
			}

			client.logout();
		} catch (IOException e) {
			msg += " | " + getStackTrace(e);
			allRetrieved = false;
		} finally {
			try {
				client.disconnect();
				// The success text is set only when the disconnect does not throw, and it
				// overrides the message from the count update.
				if (allRetrieved) {
					msg = "Dowloaded all " + formatType + " from server";
				}
			} catch (IOException e) {
				msg += " | " + getStackTrace(e);
			}
		}

		return msg;
	}

	/**
	 * Checks whether the given file lies within the given directory.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		// The separator is appended so that a sibling folder whose name only starts with the album
		// name is not treated as inside it.
		String dirPath = dir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(dirPath);
	}

	/**
	 * Gets the stacktrace of the given exception. The trace only goes down 5
	 * levels
	 * 
	 * @param e
	 *            the exception to extract the trace from
	 * @return a string describing the stack trace
	 */
	private static String getStackTrace(Exception e) {
		String res = e.getMessage() + ">";
		for (int i = 0; i < 5; i++) {
			// Traces shorter than five frames throw ArrayIndexOutOfBoundsException here.
			StackTraceElement stackTraceElement = e.getStackTrace()[i];
			res += stackTraceElement.toString();
		}
		return res;
	}
}
