/*
 * Shares scores from the app. One path copies a score's stored file into the external cache and
 * offers it through an ACTION_SEND chooser, attaching it only when the copy succeeded. The other
 * renders one track of a score into a PdfDocument and writes it to a file, which sendPdf can then
 * share. On API 24 and above, files are exposed through FileProvider under PROVIDER_AUTHORITY, and
 * on older versions as file URIs. PDF export switches the shared FontManager to its PDF drawing
 * context and sets it back to VIEW in a finally block, even when an exception is thrown.
 */
package com.prilevio.guitarpro.exporters;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.player.PdfScoreRenderer;
import com.prilevio.guitarpro.rendering.BarRenderer;
import com.prilevio.guitarpro.rendering.FontManager;
import com.prilevio.guitarpro.scorestructure.Score;
import com.prilevio.guitarpro.storage.FileListDataSource;
import com.prilevio.guitarpro.util.Logging;

import java.io.Closeable;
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
     * getUriForFile throws IllegalArgumentException unless a FileProvider with exactly this
     * authority is declared and the file lies under one of its configured paths.
     */
    private final static String PROVIDER_AUTHORITY = "com.prilevio.guitarpro.fileprovider";

    /**
     * Copies in 1024-byte chunks until read returns -1. FileOutputStream truncates an existing
     * destFile, and try-with-resources closes both streams while letting any IOException reach the
     * caller.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        try (InputStream is = new FileInputStream(sourceFile);
             OutputStream os = new FileOutputStream(destFile)) {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
        }
    }

    /**
     * Used in finally blocks. A null argument is ignored and any IOException from close is
     * swallowed, so cleanup cannot replace the method's own outcome.
     */
    private static void closeQuietly(@Nullable Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Copies the score's stored file into the external cache under filename. Returns null if the
     * source stream is null or cannot be opened, or if the transfer fails with an I/O error. I/O
     * errors are logged and not rethrown.
     */
    @Nullable
    private static File copyFileWithFileChannel(String filename, @NonNull final Score score, @NonNull final Application app) {
        FileInputStream from = null;
        FileOutputStream to = null;
        File destFile = null;

        try {
            from = FileListDataSource.fileInputStream(app, score.getFilename());
            if (from != null) {
                // The copy is named by the caller's filename rather than the score's stored name,
                // and it lands in the external cache, the same area the PDF export uses.
                destFile = new File(app.getExternalCacheDir() + "/" + filename);
                // An existing file is reused. The FileOutputStream opened below truncates it, so
                // an older copy is fully replaced.
                if (!destFile.exists()) {
                    if (!destFile.createNewFile()) {
                        Logging.e("Unabled create new file " + destFile.getAbsolutePath());
                    }
                }
                to = new FileOutputStream(destFile);
                FileChannel fromCh = from.getChannel();
                FileChannel toCh = to.getChannel();
                // Transfers from position 0 for the source's full size, so the whole stored file
                // is requested in one call.
                fromCh.transferTo(0, fromCh.size(), toCh);
                // These explicit closes run only on success. The finally block closes the streams
                // again through closeQuietly, which covers the exception paths.
                toCh.close();
                fromCh.close();
                to.close();
                from.close();
            }
        }
        catch (FileNotFoundException e) {
            Logging.e("Unabled to retrieve channels from files "+e.getMessage());
        }
        catch (IOException ioe) {
            Logging.e("IOException "+ioe.getMessage());
            destFile = null;
        }
        finally {
            closeQuietly(from);
            closeQuietly(to);
        }

        return destFile;
    }

    /**
     * The chooser is always shown. If the copy returns null, the intent carries only the subject
     * and text, with no attachment.
     */
    public static void sendGPFileByMail(@NonNull final Score score, @NonNull final String filename, @NonNull final Activity activity)
    {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/data");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Guitar Pro - " + filename);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // NEW_TASK allows the share activity to start in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        File newOne = copyFileWithFileChannel(filename, score, activity.getApplication());
        if (newOne != null) {
            Uri fileUri = null;

            if (Build.VERSION.SDK_INT >= 24) {
                fileUri = FileProvider.getUriForFile(activity, PROVIDER_AUTHORITY, newOne);
            }
            else{
                fileUri = Uri.fromFile(newOne);
            }
            if (fileUri != null)
                intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        }

        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.SentFromMyAndroidPhone));

        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.SendByMail)));
    }

    public static void sendPdf(@NonNull final File pdf, @NonNull final String subject, @NonNull final Activity activity)
    {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Uri fileUri = null;
        if (Build.VERSION.SDK_INT >= 24) {
            fileUri = FileProvider.getUriForFile(activity, PROVIDER_AUTHORITY, pdf);
        }
        else{
            fileUri = Uri.fromFile(pdf);
        }
        if (fileUri != null)
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);

        intent.putExtra(Intent.EXTRA_TEXT,  activity.getString(R.string.SentFromMyAndroidPhone));
        Intent chooserIntent = Intent.createChooser(intent, activity.getString(R.string.PDFExport));

        PackageManager pm = activity.getPackageManager();
        // Read and write access to fileUri is granted to each package that resolves the chooser
        // intent, alongside the grant flags already set on the intent.
        List<ResolveInfo> resInfoList = pm.queryIntentActivities(chooserIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            activity.grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        activity.startActivity(chooserIntent);
    }

    /**
     * Returns the file passed in whether or not writing succeeded. An IOException is only printed,
     * so the file may be empty or partial, while unchecked exceptions propagate after the finally
     * block runs.
     */
    @NonNull
    public static File exportScoreAsPdf(@NonNull final Context context, @NonNull final File file, @NonNull final Score score, int trackIdx) {
        FontManager fontManager = FontManager.sharedFontManager();
        // The font manager is shared, so any drawing done elsewhere during the export also uses
        // the PDF context until the finally block sets it to VIEW.
        fontManager.setDrawingContext(FontManager.DrawingContext.PDF);
        FileOutputStream fos = null;
        PdfDocument document = null;
        try {
            final PdfScoreRenderer scoreRenderer = new PdfScoreRenderer(context, null);
            scoreRenderer.setTrackIndex(trackIdx);
            // The renderer is given the track index both as its setting and as the build argument
            // before any page is exported.
            scoreRenderer.buildScoreView_mainThread(score, trackIdx);
            BarRenderer.clearHighlightedBeat();

            fos = new FileOutputStream(file);

        /**
         * We create an instance of PdfDocument
         */
            document = new PdfDocument();

            /**
             *  We export the PDF from the instance of ScoreView
             */
            scoreRenderer.exportToPDF(document);

            /**
             * And finally write the PDF document to an OutputStream
             */
            document.writeTo(fos);

            document.close();
            fos.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            if (document != null) document.close();
            closeQuietly(fos);
            fontManager.setDrawingContext(FontManager.DrawingContext.VIEW);
        }
        return file;
    }

    @NonNull
    public static File exportScoreAsPdf(@NonNull final Context context, @NonNull final Score score, @NonNull final String filename, int trackIndex) {
        // The file is created in the external cache with ".pdf" appended, so filename "Song"
        // becomes Song.pdf in that directory.
        final File file = new File(context.getExternalCacheDir(), filename+".pdf");
        return exportScoreAsPdf(context, file, score, trackIndex);
    }
}
