package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;

import com.objectspace.jgl.Array;

import java.io.File;

/** Lists the resource files of a folder. */
public class ResourceFileManager
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	/**
	 * The names of the files in the folder path (relative to the working folder) that match one of
	 * patterns (wildcards); with withFolders, the folders too.
	 */
	public static Array getFileList(String[] patterns, String path, boolean withFolders)
	{
		Array names = new Array();
		// listFiles gives null when path is not a folder or cannot be read, and the list is then
		// empty.
		File[] files = new File(path).listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			for (int j = 0; j < patterns.length; j++)
				if ((withFolders && files[i].isDirectory()) || FW_Utility.matchWildCard(files[i].getName(), patterns[j]).booleanValue())
				{
					names.add(files[i].getName());
					// Stops at the first match, so a file is listed once however many patterns
					// fit.
					break;
				}
		return names;
	}

	/** As above; the file named special (when given) is listed too, first, as the folder holds it or not. */
	public static Array getFileList(String[] patterns, String path, boolean withFolders, String special)
	{
		Array names = getFileList(patterns, path, withFolders);
		// A name the folder already holds keeps its place. Only a missing name is put first.
		if (special != null && !names.contains(special))
			names.insert(0, special);
		return names;
	}
}
