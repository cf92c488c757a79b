/*
 * Parses an Azure storage connection string, fixed at construction, on a background thread and
 * then builds a blob client from it, logging timestamps around each step; the arguments passed to
 * execute are not read and the client is not kept.
 */
package com.lansatro.camera.microcloud.blob;

import android.os.AsyncTask;
import android.util.Log;

import com.microsoft.azure.storage.CloudStorageAccount;

public class BlobGettingStartedTask extends AsyncTask<String, Void, Void> {
    private String storageConnectionString;

    public BlobGettingStartedTask(String storageConnectionString) {
        this.storageConnectionString = storageConnectionString;
    }

    @Override
    protected Void doInBackground(String... params) {
        Log.e("aaa", "BlobBasics");

        try {
            Log.e("aaa", "time1:" + System.currentTimeMillis());
            // Retrieve storage account from connection-string.
            CloudStorageAccount storageAccount = CloudStorageAccount.parse(storageConnectionString);
            Log.e("aaa", "time2:" + System.currentTimeMillis());
            // Create the blob client.
            storageAccount.createCloudBlobClient();
            Log.e("aaa", "time3p:" + System.currentTimeMillis());
        } catch (Throwable e) {
            // Catching Throwable means a malformed string or a missing class is only logged;
            // doInBackground still returns null.
            Log.e("aaa", e.toString());
            e.printStackTrace();
        }

        Log.e("aaa", "BlobBasics");
        return null;
    }
}
