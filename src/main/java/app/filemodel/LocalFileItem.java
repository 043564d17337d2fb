package app.filemodel;

import android.net.Uri;

import com.obdetor.filesecure.application.FileSecureApplication;
import com.obdetor.filesecure.model.FileHeader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;

import app.files.FileType;
import app.files.FileUtils;
import app.files.SecureFileCodec;
import fragment.SecureFile;
import fragment.WritableSink;
import storage.AppInitializer;
import storage.FileFactory;

/**
 * Gets its content, headers and metadata through a codec over the local path. Each result is
 * cached in a field after its first load.
 */
public class LocalFileItem extends FileItem {
    private String cachedFilePath;
    private HiddenFieldBuilder hiddenFields;
    private Boolean cachedProtected;
    SecureFileCodec codec;

    public LocalFileItem(int sourceCode, UriSchemeType scheme, String uri, Date date,
                         String title, String localPath){
        super(sourceCode,scheme,uri,date,title,localPath);
        hiddenFields=new HiddenFieldBuilder();
        cachedProtected =null;
    }

    public LocalFileItem(Uri uri, String mimeType){
        super(uri,mimeType);
        cachedFilePath=null;
        hiddenFields=new HiddenFieldBuilder();
        cachedProtected =null;
    }

    /**
     * Creates the codec only once and binds it to getPath(). Later calls reuse it. isAvailable,
     * getFileType, getHeader and getName call this.
     */
    private void initDecrypter(){
        if(null==codec){
            codec=new SecureFileCodec();
            codec.setSource(getPath());
        }
    }

    /**
     * Header and block info are both parsed from one payload read.
     */
    private void loadHeaders(){
        byte[] extractedPayload=codec.readBase64Payload();
        header=codec.parseHeader(extractedPayload);
        dataInfo=codec.parseBlockInfo(extractedPayload);
    }

    /**
     * cachedFilePath is set before decoding starts. If decoding then throws FileNotFoundException,
     * the path stays set and getFilePath will not retry.
     */
    private void loadContent(){
        WritableSink sink=null;
        try{
            String fileType=FileSecureApplication.createUnwrappedFile(getFileType());
            cachedFilePath=fileType;
            SecureFile source= FileFactory.fileAt(fileType);
            sink=AppInitializer.openSink(source);
            codec.decodeTo(sink.openStream());
        }catch (FileNotFoundException ioe){
            ioe.printStackTrace();
        }finally {
            if(null!=sink) {
                try {
                    sink.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
    }

    @Override
    public String getFilePath() {
        // A null or empty path triggers a decode once the file is on the device (a content item
        // has no local copy before it is saved). A non-empty cached path is returned without
        // another decode.
        if((null==cachedFilePath || cachedFilePath.isEmpty()) && null!=getPath()){
            loadContent();
        }
        return cachedFilePath;
    }


    @Override
    public String getRenderedName() {
        return getPath();
    }

    @Override
    public boolean isAvailable() {
        // Verification runs at most once. A null Boolean means it has not been checked yet.
        if(null==cachedProtected) {
            initDecrypter();
            cachedProtected=codec.verify();
        }
        return cachedProtected;
    }

    @Override
    public String getFileName() {
        // Keeps the display name up to its last dot, e.g. "report.pdf" gives "report"; a name
        // without a dot is kept whole.
        String displayName=super.getDisplayName();
        int dot=displayName.lastIndexOf('.');
        return dot<0?displayName:displayName.substring(0,dot);
    }

    @Override
    public FileType getFileType() {
        initDecrypter();
        return FileUtils.getFileTypeFromPath(codec.getMetadataString(hiddenFields));
    }

    @Override
    public SecureFile getUploadSource() {
        return FileFactory.fileAt(getFilePath());
    }

    @Override
    public FileHeader getHeader() {
        if(null==header) {
            initDecrypter();
            loadHeaders();
        }
        return header;
    }

    @Override
    public DataChunkInfo getDataInfo(){
        //perform this check only if protected
        if(isAvailable()) {
            // For unverified files, whatever dataInfo already holds is returned, possibly null.
            if (null == dataInfo) {
                loadHeaders();
            }
        }
        return dataInfo;
    }

    @Override
    public String getName(){
        initDecrypter();
        return codec.getMetadataString(hiddenFields);
    }
}
