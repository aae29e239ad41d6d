/*
 * Opens a log file for appending, first renaming it aside when it has grown past one mebibyte. If
 * anything throws, the exception is printed and writer stays null.
 */
package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogFileWriter {
	private FileWriter writer;

	public LogFileWriter(String file) {
		try {
			Date now = new Date();
			String dTime = new SimpleDateFormat("yyyy.MM.dd.hh").format(now);
			File f = new File(file);
			// 1024 * 1024 = 1048576 bytes; a missing file has length 0 and is not rotated.
			if (f.length() > 1024 * 1024) {
				File fNew = new File(f.getAbsolutePath() + dTime);
				rotateFile(f, fNew);
			}
			writer = new FileWriter(file, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false when oldPath is missing, or when the rename fails or throws.
	 */
	public static boolean rotateFile(File oldPath, File newPath) {
		if (!oldPath.exists())
			return false;
		boolean bRet = true;
		try {
			bRet = oldPath.renameTo(newPath);
		} catch (Exception ex) {
			bRet = false;
			ex.printStackTrace();
		}
		return bRet;
	}
}
