/*
 * Runs a NanoHTTPD server that is listening from construction until stop(). serve sends every POST
 * to upload. upload parses the multipart body into temporary files, checks the original file
 * name's extension, reads the bytes and hands them to FileListDataSource.addDataWithContext, then
 * answers with a small HTML page. Any other request is resolved against the web files folder, and
 * anything that is not a regular file inside that folder gets 404.
 */
package external;

import android.app.Application;

import com.prilevio.guitarpro.storage.FileListDataSource;
import com.prilevio.guitarpro.util.Logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * Web server of "From computer": serves the upload page from the web files folder and takes the
 * score files posted from it (form field "file") into the app's storage, as "From files" does.
 * It listens from the constructor on until stop().
 */
public class FileWebServer extends NanoHTTPD {
    private final File webfilesFolder;
    private final Application application;

    public FileWebServer(int port, File webfilesFolder, Application application) throws IOException {
        super(port);
        this.webfilesFolder = webfilesFolder;
        this.application = application;
        // Starting here means a constructed server is already listening; true runs the listener
        // thread as a daemon.
        start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
    }

    @Override
    public Response serve(IHTTPSession session) {
        // Any POST, whatever its path, is taken as an upload.
        if (Method.POST.equals(session.getMethod()))
            return upload(session);

        String uri = session.getUri();
        // For example, "/" maps to index.html in the folder and "/css/a.css" to the file below it.
        File file = new File(webfilesFolder, uri.endsWith("/") ? uri + "index.html" : uri);
        try {
            // Only files inside the web files folder are served.
            if (file.isFile() && file.getCanonicalPath().startsWith(webfilesFolder.getCanonicalPath() + File.separator))
                return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(file.getName()), new FileInputStream(file), file.length());
        } catch (IOException e) {
            Logging.e(e.getLocalizedMessage());
        }
        // Also reached for directories, missing files and paths that resolve outside the folder
        // through "..".
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
    }

    private Response upload(IHTTPSession session) {
        Map<String, String> files = new HashMap<>();
        try {
            // Fills files with form field name to temporary file path; the original file name
            // arrives separately in the parameters.
            session.parseBody(files);
        } catch (IOException | ResponseException e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, e.getLocalizedMessage());
        }

        String path = files.get("file");
        String filename = session.getParms().get("file");
        String stored = null;
        if (path != null && filename != null && isScoreFilename(filename)) {
            try {
                stored = FileListDataSource.addDataWithContext(Files.readAllBytes(new File(path).toPath()), filename, application);
            } catch (IOException e) {
                Logging.e(e.getLocalizedMessage());
            }
        }

        // stored is null both for a rejected name and for a failed read or store, and both answer
        // 415.
        if (stored == null)
            return newFixedLengthResponse(Response.Status.UNSUPPORTED_MEDIA_TYPE, MIME_HTML,
                    "<html><body><p>" + escapeHtml(filename) + " is not a score file.</p><a href=\"/\">Back</a></body></html>");
        return newFixedLengthResponse(Response.Status.OK, MIME_HTML,
                "<html><body><p>" + escapeHtml(filename) + " added.</p><a href=\"/\">Add another file</a></body></html>");
    }

    /** The extensions the library opens: .gp, .gpx, .gp3, .gp4 and .gp5. */
    private static boolean isScoreFilename(String filename) {
        // Case-insensitive: "Song.GP5" and "a.gp" match, while "song.gp6" does not.
        return filename.toLowerCase(Locale.ROOT).matches(".*\\.gp[345x]?");
    }

    private static String escapeHtml(String text) {
        // The ampersand is replaced first so that entities added later are not escaped again.
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }
}
