/*
 * Runs as an AsyncTask: setRequest and setListener are called before execute, doInBackground reads
 * the FileItem from the AppContext and copies it, and onPostExecute turns the Boolean into
 * onSuccess or onError. The error field is written on the background thread and read in
 * onPostExecute, which AsyncTask runs after doInBackground returns.
 */
package app.async;

import android.net.Uri;
import android.os.AsyncTask;

import com.obdetor.filesecure.application.FileSecureApplication;

import app.filemodel.FileError;
import app.filemodel.FileItem;
import app.filemodel.ItemBase;

import context.AppContext;

import fragment.WritableSink;

import storage.AppInitializer;
import storage.FileFactory;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Copies the request item's content into a sink opened under the item's path, then reports the
 * outcome to CopyCallback on the main thread.
 */
public class FileCopyTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Must be set before execute; getPayload returns its item, and doInBackground casts that item
     * to FileItem.
     */
    private AppContext request;
    /**
     * Set only in a catch block, so it stays null after a successful copy.
     */
    FileError error;

    CopyCallback listener;


    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // With no listener set, the result is dropped.
        if(listener != null){
            // doInBackground always returns a boxed primitive, so this unboxing never meets null.
            if(aBoolean){
                listener.onSuccess();
            }else{
                listener.onError(error);
            }
        }
    }


    private ItemBase getPayload(){
        if(request != null){
            return request.getItem();
        }else{
            return null;
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // The payload is read outside the guarded block, so its failures are not turned into a FileError
        FileItem item = (FileItem) getPayload();
        // The path names where the copy is written; the parsed URI names where it is read from.
        String inputFileName = item.getPath();
        Uri inputUri = item.getParsedUri();

        InputStream is = null;
        WritableSink fout = null;
        boolean success = false;

        try {
            // Streams the item's content into the sink opened for its name
            is = FileSecureApplication.openUriStream(inputUri);
            fout = AppInitializer.openSink(FileFactory.fileAt(inputFileName));

            int iLen;
            // Each read fills at most 4096 bytes, so memory use does not grow with the file size.
            byte readBuffer[] = new byte[4096];

            // A read can return fewer than 4096 bytes, so only iLen bytes are written, and -1
            // marks end of stream.
            while ((iLen = is.read(readBuffer)) != -1) {
                fout.write(readBuffer, 0, iLen);
            }

            success = true;

        } catch (FileNotFoundException e) {
            // FileNotFoundException extends IOException, so it is caught first to get
            // FILE_NOT_FOUND rather than FILE_READ_ERR.
            error = new FileError(FileError.ErrorCode.FILE_NOT_FOUND);
            e.printStackTrace();
        }catch (IOException e) {
            error = new FileError(FileError.ErrorCode.FILE_READ_ERR);
            e.printStackTrace();
        }catch (Exception e) {
            error = new FileError(FileError.ErrorCode.ERROR);
            e.printStackTrace();
        }finally {

            // Each stream is closed in its own try, so a failure closing the input still lets the
            // sink close.
            if(is != null){
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // success turns true only after the whole stream is copied, so any exception leaves it
        // false, with error holding the matching FileError for onError.
        return success;
    }

    /**
     * Read only in onPostExecute, so it must be set before the task finishes.
     */
    public void setListener(CopyCallback callback){
        listener = callback;
    }


    public void setRequest(AppContext request) {
        this.request = request;
    }


    /**
     * Called on the main thread by onPostExecute, exactly one of the two methods per run when a
     * listener is set.
     */
    public interface CopyCallback{

        void onSuccess();
        void onError(FileError error);
    }
}
