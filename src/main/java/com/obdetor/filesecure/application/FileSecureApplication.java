package com.obdetor.filesecure.application;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import app.files.FileType;
import app.files.FileUtils;
import app.files.OpenInCacheManager;
import app.history.ObdetorDatabaseHelper;

import com.obdetor.filesecure.crypt.CryptUtil;

import config.AppVersion;

import storage.AppInitializer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Application class that keeps the global instance and exposes shared helpers
 * bound to the application context.
 */
public class FileSecureApplication extends Application
{
    /**
     * Assigned in onCreate. Every static helper below dereferences it, so none of them work before
     * the application has been created.
     */
    private static FileSecureApplication app;
    /**
     * Cached flag, refreshed only when updateNetworkState is called.
     */
    private static boolean isConnected;

    public static boolean isSupported()
    {
        return true;
    }
    
    public static String getCacheDirectory()
    {
        return FileUtils.getCacheDirectory(app.getApplicationContext());
    }
    
    public static String createPdfFile()
    {
        return FileUtils.createPdfFile(app.getApplicationContext());
    }
    
    public static String createUnwrappedFile(FileType fileType)
    {
        return FileUtils.createUnwrappedFile(app.getApplicationContext(), fileType);
    }
    
    public static String getWrappedFilePath()
    {
        return FileUtils.createWrappedFile(app.getApplicationContext());
    }
    
    /**
     * Opens the bundled keystore asset obdetor.bks
     */
    public static InputStream openKeyStore() throws IOException
    {
        return app.getApplicationContext().getAssets().open("obdetor.bks");
    }
    
    public static String createTempFile(String fileName)
    {
        return FileUtils.createTempFile(fileName, app.getApplicationContext());
    }
    
    /**
     * Returns the file name
     */
    public static String getFileNameFromUri(Uri uri, String extension)
    {
        return FileUtils.getFileName(uri, extension, app.getApplicationContext());
    }
    
    /**
     * Returns the file secure application context
     */
    public static Context getAppContext()
    {
        return app.getApplicationContext();
    }
    
    /**
     * Returns the InputStream to read the content of a resource
     */
    public static InputStream openUriStream(Uri url) throws FileNotFoundException
    {
        return app.getApplicationContext().getContentResolver().openInputStream(url);
    }
    
    public static String createUnprotectedFile(String fileName)
    {
        return FileUtils.createUnprotectedFile(app.getApplicationContext(), fileName);
    }
    
    /**
     * Opens a writable database
     */
    public static synchronized SQLiteDatabase getDatabase()
    {
        // A new DatabaseHelper is constructed on every call.
        return new ObdetorDatabaseHelper(app.getApplicationContext()).getWritableDatabase();
    }
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        
        // Started before app is assigned, so this step cannot go through the static helpers of
        // this class.
        AppInitializer.getPreInitializer().start();
        
        Log.d("AppClass", "onCreate()");
        // Must come before updateNetworkState and getAppContext below, which both read app.
        app = this;
        CryptUtil.isValid();
        
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            AppVersion.setAppVersion(version);
            
        } catch(PackageManager.NameNotFoundException e) {
            // Fallback version string recorded when the package's own info cannot be found.
            AppVersion.setAppVersion("3.3.0000.0");
        }
        
        updateNetworkState();
        // Expired open-in cache entries are removed on every process start.
        OpenInCacheManager.removeExpiredEntries(getAppContext());
        
        // Full initialization runs last, once the version, network state and cache cleanup are in
        // place.
        AppInitializer.getInstance().init(this);
    }
    
    /**
     * Updates the network connectivity status
     */
    public static void updateNetworkState()
    {
        ConnectivityManager cm = (ConnectivityManager) app.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network counts as disconnected.
        isConnected = activeNetwork != null && activeNetwork.isConnected();
    }
    
    /**
     * Called by the system when the device configuration changes while your
     * component is running
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }
    
    /**
     * This is called when the overall system is running low on memory
     */
    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
    }
    
    /**
     * This method is for use in emulated process environments
     */
    @Override
    public void onTerminate()
    {
        super.onTerminate();
    }
}
