/*
 * Picks a GPLoader from the shared Core, either by the format type name or by probing the stream,
 * and reads a file's header informations through it. Every text field comes back trimmed of
 * leading and trailing spaces and tabs. Locked data that the loader can detect yields only a title
 * taken from the file name. The class also builds file names from a type and compares two files
 * byte by byte.
 */
package com.prilevio.guitarpro.huawei.importers;

import android.util.Log;

import com.prilevio.guitarpro.huawei.core.Core;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * 
 * Static helpers to read the informations of a GuitarPro file
 * through the matching loader.
 * 
 * */

public abstract class ScoreImporter {
	
	public static enum ScoreType {
		UNKNOWN,
		GP3,
		GP4,
		GP5,
		GPX,
		GP,
		TEF,
		PTB
	}

	/**
	 * For example, ("song", GPX) gives "song.gpx".
	 */
	public static String makeFilename(String name, ScoreType type) {
		return name.concat(".").concat(type.toString().toLowerCase());
	}

	private static boolean isSpace(char c) {
		// Only space and tab count; newlines and other whitespace are kept.
		return c == ' ' || c == 0x09;
	}

	/**
	 * Null becomes an empty string, so the setters below never receive null; for example "
	 * Title\t" becomes "Title".
	 */
	private static String stripString(String str) {
		if (str == null)
			return "";

		while (str.length() != 0 && isSpace(str.charAt(0))) {
			str = str.substring(1);
		}
		
		while (str.length() != 0 && isSpace(str.charAt(str.length() - 1))) {
			str = str.substring(0, str.length() - 1);
		}
		
		return str;
	}

	private static ScoreInformations getScoreInformations(GPLoader loadedScore, InputStream requiredInputStream, String filename)
	{
		ScoreInformations informations;
		
		// For locked data the header is not read at all, and the title is the file name passed in.
		if(loadedScore.isFileLockingEnabled() && loadedScore.isDataLocked(requiredInputStream))
		{
			informations = new ScoreInformations();
			informations.setTitle(filename);
		}
		else
		{
			informations = loadedScore.getScoreInformations(requiredInputStream);
		}
		
		// The loader may return null, which is passed straight back to the caller.
		if(informations != null)
		{
			informations.setTitle(stripString(informations.getTitle()));
			informations.setSubTitle(stripString(informations.getSubTitle()));
			informations.setArtist(stripString(informations.getArtist()));
			informations.setAlbum(stripString(informations.getAlbum()));
			informations.setLyricsWriter(stripString(informations.getLyricsWriter()));
			informations.setMusicWriter(stripString(informations.getMusicWriter()));
			informations.setTabber(stripString(informations.getTabber()));
			informations.setCopyright(stripString(informations.getCopyright()));
		}
		return informations;
	}
	
	public static ScoreInformations getScoreInformations(InputStream requiredInputStream, String filename, ScoreType type)
	{
		Core sharedCore = Core.sharedInstance();
		// The loader is chosen from the enum's name, such as "GP5", so it only works when Core
		// registers that exact name.
		GPLoader loadedScore = sharedCore.loaderByExtension(type.toString());
		
		if(loadedScore != null)
		{
			return getScoreInformations(loadedScore, requiredInputStream, filename);
		}
		
		return null;
	}
	
	public static ScoreInformations getScoreInformations(InputStream requiredInputStream, String filename)
	{
		Core sharedCore = Core.sharedInstance();
		// With no type given, Core picks the loader by inspecting the stream itself.
		GPLoader loadedScore = sharedCore.loaderByHandle(requiredInputStream);
		
		if(loadedScore != null)
		{
			return getScoreInformations(loadedScore, requiredInputStream, filename);
		}

		return null;
	}
	
	public static boolean compareFilesbyByte(String originalName, String compareName) throws IOException
	{
		File f1 = new File(originalName);
		File f2 = new File(compareName);
		// Files of different lengths are rejected before either stream is opened.
		if(f1.length() != f2.length())
		{
			return false;
		}
		
		InputStream in1 = new FileInputStream(f1);
		InputStream in2 = new FileInputStream(f2);
		
		int available;
		// The loop is driven by how many bytes the first stream reports as available, and compares
		// chunks of at most 80 bytes.
		while((available = in1.available()) > 0)
		{
			if(available > 80)
			{
				available = 80;
			}
			byte[] first = new byte[available];
			byte[] second = new byte[available];
			
			in1.read(first);
			in2.read(second);
			if(!Arrays.equals(first, second))
			{
				// On the first mismatch both chunks are logged as text, and the streams are closed
				// before returning.
				Log.d("DEBUG", originalName +" :\n\n "+new String(first));
				Log.d("DEBUG", "\n");
				Log.d("DEBUG", compareName +" : \n\n"+new String(second));
				in1.close();
				in2.close();
				return false;
			}
		}
		in1.close();
		in2.close();
		
        return true;
	}
}
