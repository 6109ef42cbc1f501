/*
 * Wraps database reads, saves and deletes, and image downloads, in AsyncTask subclasses. Each does
 * its work in doInBackground and reports to a delegate in onPostExecute, on the main thread. The
 * DB tasks call DBConnect.initialize before taking its singleton; the delete task initializes it
 * from the application instance instead of a passed context. DBTaskDelegate is the shared callback
 * for the DB tasks.
 */
package de.obvenix.epaper.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import de.obvenix.epaper.Interfaces.IPictureDownloader;
import de.obvenix.epaper.Models.IssuesModel;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;

public class DBAsyncTasks {

    /**
     * Loads issues with their pages for mEdition. The varargs passed to execute are ignored.
     */
    public static class DBGettask extends AsyncTask<String, Void, Void> {

        private DBTaskDelegate mDelegate;
        private DBConnect mDB;
        private LinkedList<IssuesModel> mList;
        private String mEdition;

        public DBGettask(Context ctx, DBTaskDelegate delegate, String edition) {
            mDelegate = delegate;
            DBConnect.initialize(ctx);
            mDB = DBConnect.getInstance();
            mEdition = edition;
        }

        @Override
        protected Void doInBackground(String... issues) {
            mList = mDB.GetIssuesWithPages(false, mEdition);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid){
            if(mDelegate != null) {
                // Runs on the main thread after doInBackground has set mList.
                mDelegate.didGetFromDB(mList);
            }
        }
    }

    /**
     * Same as DBGettask, but reads through GetIssuesUniqueWithPages.
     */
    public static class DBGetUniqueTask extends AsyncTask<String, Void, Void> {

        private DBTaskDelegate mDelegate;
        private DBConnect mDB;
        private LinkedList<IssuesModel> mList;
        private String mEdition;

        public DBGetUniqueTask(Context ctx, DBTaskDelegate delegate, String edition) {
            mDelegate = delegate;
            DBConnect.initialize(ctx);
            mDB = DBConnect.getInstance();
            mEdition = edition;
        }

        @Override
        protected Void doInBackground(String... issues) {
            mList = mDB.GetIssuesUniqueWithPages(false, mEdition);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid){
            if(mDelegate != null) {
                mDelegate.didGetFromDB(mList);
            }
        }
    }

    /**
     * Calls ImageDownloader.executeDownload on the worker thread, and onPostExecute follows once
     * that call returns.
     */
    public static class PictureLoadTask extends AsyncTask<Integer, Integer, Void> {

        private IPictureDownloader mDelegate;
        private HashMap<String, Integer> mHashmap;

        public PictureLoadTask(IPictureDownloader mDelegate, HashMap<String, Integer> dictionary) {
            this.mDelegate = mDelegate;
            this.mHashmap = dictionary;
        }

        @Override
        protected Void doInBackground(Integer... params) {
                // If the application instance is not yet set, nothing is downloaded, but
                // onPostExecute still reports DownloadCompleted.
                if (AppController.getInstance() != null) {
                    ImageDownloader downloader = new ImageDownloader(mHashmap, AppController.getInstance(), mDelegate);
                    downloader.executeDownload();
                }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid){
            if(mDelegate!= null){
                mDelegate.DownloadCompleted();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }

    public static class DBSavetask extends AsyncTask<String, Void, Void> {

        private DBTaskDelegate mDelegate;
        private DBConnect mDB;
        private LinkedList<IssuesModel> mModelList;

        /**
         * Keeps the given list reference, so the list's contents at the time doInBackground runs
         * are what gets saved.
         */
        public DBSavetask(Context ctx, DBTaskDelegate delegate, LinkedList<IssuesModel> list) {
            mDelegate = delegate;
            DBConnect.initialize(ctx);
            mDB = DBConnect.getInstance();
            mModelList = list;
        }

        @Override
        protected Void doInBackground(String... issues) {
            mDB.saveModelWithPagesForIssue(mModelList);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid){
            if(mDelegate != null) {
                mDelegate.didSaveToDB();
            }
        }
    }

    public static class DBDeletetask extends AsyncTask<String, Void, Void> {

        private DBTaskDelegate mDelegate;
        private DBConnect mDB;
        private IssuesModel mModel;
        private SharedPreferences mPref;

        /**
         * Initializes the database from AppController.getInstance(), which is null before onCreate
         * has run.
         */
        public DBDeletetask(DBTaskDelegate delegate, IssuesModel model, SharedPreferences settings) {
            mDelegate = delegate;
            DBConnect.initialize(AppController.getInstance());
            mDB = DBConnect.getInstance();
            mModel = model;
            mPref = settings;
        }

        @Override
        protected Void doInBackground(String... issues) {

            // Database rows go first. The preference removal and file cleanup below run only when
            // the application instance and its files directory are available.
            mDB.deleteByIssueID(mModel.id, false);
            if(AppController.getInstance() != null && AppController.getInstance().getFilesDir() != null) {
                File[] pdfFiles = new File(AppController.getInstance().getFilesDir() + "/pdf/" + mModel.id + "/")
                        .listFiles();
                File[] pictureFiles = new File(AppController.getInstance().getFilesDir() + "/bilder/" + mModel.id + "/")
                        .listFiles();

                // Removes the two per-issue keys, the prefixes lastsite_ and firstbeilage_
                // followed by the issue id, e.g. lastsite_42 for issue 42.
                mPref.edit().remove("lastsite_" + mModel.id).apply();
                mPref.edit().remove("firstbeilage_" + mModel.id).apply();

                // Each folder that exists is cleared. The folders themselves remain.
                if (pdfFiles != null) {
                    for (File f : pdfFiles) {
                        // File.delete removes files and empty directories only, so a non-empty
                        // subfolder would stay.
                        f.delete();
                    }
                }
                if (pictureFiles != null) {
                    for (File f : pictureFiles) {
                        f.delete();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid){
            if(mDelegate != null) {
                mDelegate.didDeleteFromDB();
            }
        }
    }

    /**
     * Callback for the DB tasks. Each task invokes just one method, so implementers provide all
     * three but receive only the one matching the task they started.
     */
    public interface DBTaskDelegate {
        void didGetFromDB(LinkedList<IssuesModel> issues);
        void didSaveToDB();
        void didDeleteFromDB();
    }
}
