/*
 * Told by a picture downloader that its download has completed.
 */
package de.obvenix.epaper.Interfaces;

public interface IPictureDownloader {
    void DownloadCompleted();
}
