/*
 * Shares scores outside the app. It copies a score's stored file into the external cache under its
 * original name and offers it through a send chooser, sends an existing PDF the same way, and
 * renders one track of a score into a PDF file. On Android N and later, files are exposed as
 * FileProvider content URIs; before that they are plain file URIs. The PDF export switches the
 * shared FontManager into PDF drawing mode for its duration and switches it back to VIEW
 * afterwards.
 */
package com.prilevio.guitarpro.huawei.exporters;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.prilevio.guitarpro.huawei.R;
import com.prilevio.guitarpro.huawei.application.LibraryRepository;
import com.prilevio.guitarpro.huawei.player.PdfScoreRenderer;
import com.prilevio.guitarpro.huawei.rendering.BarRenderer;
import com.prilevio.guitarpro.huawei.rendering.FontManager;
import com.prilevio.guitarpro.huawei.scorestructure.Score;
import com.prilevio.guitarpro.huawei.storage.FileListDataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.List;

public class FileExportHelper {
	
	/**
	 * Authority handed to FileProvider.getUriForFile. It must match a FileProvider declared for
	 * the app, or that call throws.
	 */
	private static final String PROVIDER_AUTHORITY="com.prilevio.guitarpro.fileprovider";
	
	/**
	 * Copies the bytes of from into the second argument, opened as an output file that is created
	 * or overwritten, in 1024-byte chunks. I/O errors propagate to the caller.
	 */
	public static void copyFile(File from,File toForder) throws IOException{
		try(InputStream in = new FileInputStream(from);
			    OutputStream out = new FileOutputStream(toForder)) {
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
			   out.write(buf, 0, len);
			}
			out.close();
			in.close();
		}
	}

	/**
	 * Copies the stored file of the score into the external cache dir under the given name. Errors
	 * are logged, not thrown. If the copy did not complete, null is returned.
	 */
	private static File copyFileWithFileChannel(String filename,Score score, Application application){
		File sourceFile = FileListDataSource.getFileFromFilename(application,score.getFilename());
		File newFile = null;
		FileInputStream fic = null;
		FileOutputStream foc = null;

		try
		{
			// The name is appended to the external cache path unchanged, so "Song.gp" gives
			// "<externalCache>/Song.gp". A failed createNewFile is only logged, and the open of
			// the output stream below decides whether the copy goes on.
			newFile = new File(application.getExternalCacheDir()+"/"+filename);
			if(!newFile.exists()) {
				if (!newFile.createNewFile()) {
					Log.e("DEBUG", "Unabled create new file " + newFile.getAbsolutePath());
				}
			}

			fic = new FileInputStream(sourceFile);
			foc = new FileOutputStream(newFile);
			FileChannel source = fic.getChannel();
			FileChannel destination = foc.getChannel();

			// A single transferTo call, starting at position 0 and asking for the source's full
			// size.
			source.transferTo(0, source.size(), destination);

			destination.close();
			source.close();
			foc.close();
			fic.close();

			return newFile;
		}catch (FileNotFoundException fe){
			Log.e("DEBUG","Unabled to retrieve channels from files "+fe.getMessage());
		}catch (IOException e){
			Log.e("DEBUG","IOException "+e.getMessage());
		}finally {
			try {
				if (foc != null) foc.close();
			} catch (IOException ignored) {
			}
			try {
				if (fic != null) fic.close();
			} catch (IOException ignored) {
			}
		}
		// Reached only after a caught exception, once the finally block has closed whichever
		// streams were opened.
		return null;
	}


	public static void sendGPFileByMail(final Score score , final Activity activity){
		LibraryRepository repository=LibraryRepository.getInstance(activity.getApplication());
		// Resolves the stored filename to a repository id and then to the score record. Its
		// original filename becomes both the mail subject and the name of the cached copy.
		String title=repository.getScore(repository.getScoreID(score.getFilename()).longValue()).getOriginalFilename();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("application/data");
		intent.putExtra(Intent.EXTRA_SUBJECT, "Guitar Pro - " + title);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri;
		File file=copyFileWithFileChannel(title,score,activity.getApplication());
		// When the copy returns null, the chooser still opens, only without EXTRA_STREAM.
		if(file!=null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				uri = FileProvider.getUriForFile(activity, PROVIDER_AUTHORITY, file);
			} else {
				uri = Uri.fromFile(file);
			}
			if (uri != null)
				intent.putExtra(Intent.EXTRA_STREAM, uri);
		}
		intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.SentFromMyAndroidPhone));

		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.SendByMail)));
	}


	public static void sendPdf(final File file , final String title, final Activity activity){
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("application/pdf");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		Uri uri;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				uri = FileProvider.getUriForFile(activity, PROVIDER_AUTHORITY, file);

			} else {
				uri = Uri.fromFile(file);
			}
			if (uri != null)
				intent.putExtra(Intent.EXTRA_STREAM, uri);
		
		intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.SentFromMyAndroidPhone));
		Intent chooser=Intent.createChooser(intent, activity.getString(R.string.PDFExport));
		
		{    
		    // Explicitly grants read and write on the URI to each package the chooser intent
		    // resolves to, in addition to the grant flags already set on the intent.
		    List<ResolveInfo> resInfoList = activity.getPackageManager()
		            .queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY);

		    for (ResolveInfo resolveInfo : resInfoList) 
		    {
		        String packageName = resolveInfo.activityInfo.packageName;
		        activity.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		    }                        
		}
		
		activity.startActivity(chooser);

	}
	
	/**
	 * Builds the score view for trackIndex, then draws it into a PdfDocument written to
	 * targetFile. An IOException is only printed, and targetFile is returned in every case, so a
	 * returned file does not show that the PDF was written.
	 */
	public static File exportScoreAsPdf(final Context context, File targetFile, final Score score, int trackIndex) {
		FontManager fontManager = FontManager.sharedFontManager();
		fontManager.setDrawingContext(FontManager.DrawingContext.PDF);
		try {
			PdfScoreRenderer scoreRenderer = new PdfScoreRenderer(context, null);
			scoreRenderer.setTrackIndex(trackIndex);
			scoreRenderer.buildScoreView_mainThread(score, trackIndex);
			BarRenderer.clearHighlightedBeat();
			try (OutputStream outputStream = new FileOutputStream(targetFile)) {
				PdfDocument pdfDocument = new PdfDocument();
				try {
					scoreRenderer.exportToPDF(pdfDocument);
					pdfDocument.writeTo(outputStream);
				} finally {
					pdfDocument.close();
				}
				outputStream.close();
			}
		} catch (IOException iOException) {
			iOException.printStackTrace();
		}
		finally {
			// Restores VIEW even after a failure, so later on-screen drawing does not keep the PDF
			// context.
			fontManager.setDrawingContext(FontManager.DrawingContext.VIEW);
		}
		return targetFile;
	}
	
	public static File exportScoreAsPdf(final Context context, final Score score, final String filename, int trackIndex) {
		// For filename "Song" the target is "<externalCache>/Song.pdf".
		return exportScoreAsPdf(context, new File(context.getExternalCacheDir(), filename + ".pdf"), score, trackIndex);
	}
}
