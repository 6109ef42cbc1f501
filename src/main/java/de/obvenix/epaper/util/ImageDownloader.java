/*
 * Walks a map from picture URL to issue id and streams each URL's response body straight into a
 * file. It opens one HTTP connection per entry and closes both stream and connection before moving
 * to the next. The order follows the HashMap's iteration and is therefore unspecified, and entries
 * that share an issue id land in the same folder.
 */
package de.obvenix.epaper.util;

import de.obvenix.epaper.Interfaces.IPictureDownloader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads pictures, each into files/bilder/<issue id>/ under the name of its URL's last part. It works on
 * the calling thread; a picture that fails is skipped.
 */
public class ImageDownloader {

    private final HashMap<String, Integer> mUrlsToIssues;
    private final AppController mApp;

    public ImageDownloader(HashMap<String, Integer> urlsToIssues, AppController app, IPictureDownloader delegate) {
        mUrlsToIssues = urlsToIssues;
        mApp = app;
    }

    public void executeDownload() {
        for (Map.Entry<String, Integer> entry : mUrlsToIssues.entrySet()) {
            // mkdirs runs for every entry; for a folder that already exists it returns false,
            // which is ignored. For example, issue 42 gives <filesDir>/bilder/42/.
            File folder = new File(mApp.getFilesDir() + "/bilder/" + entry.getValue() + "/");
            folder.mkdirs();
            String url = entry.getKey();
            // Everything after the last slash becomes the file name, so a URL ending in
            // /seite1.png gives seite1.png. A URL with no slash keeps its whole text, since
            // lastIndexOf returns -1 and substring starts at 0.
            File target = new File(folder, url.substring(url.lastIndexOf('/') + 1));
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // For an HTTP error status such as 404, getInputStream throws an IOException
                // before Files.copy runs, so no file is written for that URL.
                try (InputStream in = connection.getInputStream()) {
                    Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } finally {
                    // disconnect runs after try-with-resources has closed the stream, whether the
                    // copy succeeded or not.
                    connection.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
