/*
 * Models one file reached through a URI and derives its path, display name and protection data on
 * demand. A file URI supplies its own path; other schemes use localPath. Protection data loads as
 * a lazy chain: isAvailable probes the file and stores the signature offset in mode, getDataInfo
 * reads the chunk layout from that offset, and getHeader reads the header using both. So mode must
 * be set before the header is read. resolveFor maps a task type to the path or HTML that task
 * should use.
 */
package app.filemodel;

import android.net.Uri;

import com.obdetor.filesecure.application.FileSecureApplication;
import com.obdetor.filesecure.model.FileHeader;
import com.obdetor.filesecure.model.api.URLs;
import com.obdetor.filesecure.model.api.response.WatermarkConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.asc.task.TaskType;
import app.files.FileSecureHelper;
import app.files.FileType;
import app.files.FileUtils;
import app.files.SecureHtmlBuilder;
import fragment.SecureFile;
import storage.FileFactory;

public class FileItem extends ItemBase {
    protected String name;
    private Date date;
    private String unprotectedPath;

    private String uri;
    private String localPath;


    private String renderedName;
    protected UriSchemeType scheme;
    private String format;

    private int sourceCode;

    protected FileHeader header;
    protected DataChunkInfo dataInfo;

    /**
     * Signature offset from isAvailable: 0 means not probed yet, and a positive value means the
     * file carries the signature.
     */
    private int mode;

    private byte[] key;
    private byte[] iv;
    private WatermarkConfig watermark;
    private NamePair serverInfo;
    private ArrayList<String> tags;

    public FileItem(int sourceCode,UriSchemeType scheme,String uri,Date date,
            String name,String localPath){
        this.sourceCode=sourceCode;
        this.scheme=scheme;
        this.uri=uri;
        this.date=date;
        this.name=name;
        this.localPath=localPath;
    }

    /**
     * The scheme is uppercased and resolved with valueOf. A scheme with no matching constant, such
     * as http, throws IllegalArgumentException. A URI without a scheme throws
     * NullPointerException. The mimeType argument is stored in format.
     */
    public FileItem(Uri uri, String mimeType){
        this.uri=uri.toString();
        date=new Date();
        scheme=UriSchemeType.valueOf(uri.getScheme().toUpperCase(Locale.ROOT));
        // Only file URIs get a name here. A content item keeps a null name, so getDisplayName
        // returns null until setNameWithExtension runs.
        if(scheme==UriSchemeType.FILE) {
            name=Uri.decode(FileFactory.fileAt(this.uri).getName());
        }
        format=mimeType;
    }

    private String getExtensionSuffix(){
        String fileExt= FileUtils.extensionForMime(format);
        // e.g. a format for which extensionForMime returns "pdf" gives ".pdf"; a null or empty
        // extension gives no suffix.
        return null==fileExt || fileExt.equals("") ? "":"."+fileExt;
    }

    public String getPath(){
        return scheme == UriSchemeType.FILE ? Uri.parse(uri).getPath() : localPath;
    }

    public String getUri(){ return  uri; }

    public UriSchemeType getScheme(){ return scheme; }

    public String getUnprotectedPath(){ return  unprotectedPath; }

    public String getFilePath(){ return getPath();   }

    public Uri getParsedUri(){ return Uri.parse(uri); }

    public WatermarkConfig getWatermark(){ return watermark; }

    public NamePair getServerInfo(){ return serverInfo; }

    public String getRenderedName(){
        // The HTML is built once and reused; an empty result is rebuilt on the next call.
        if(null==renderedName || renderedName.isEmpty()){
            renderedName=new SecureHtmlBuilder(this).generateHtml();
        }
        return renderedName;
    }

    public boolean isAvailable(){
        // A probe result of 0 is not kept, so the file is probed again on the next call; any
        // non-zero result is kept.
        if(0==mode)mode=FileSecureHelper.findSignatureOffset(getPath());
        return mode>0;
    }

    public void setLocalPath(String filePath){ this.localPath=filePath; }

    public void setKey(byte[] key){ this.key=key; }

    public void setIv(byte[] iv){ this.iv=iv; }

    public void setNameWithExtension(String name){
        if(null!=name) {
            StringBuilder builder = new StringBuilder();
            builder.append(name);
            // The format's suffix is appended only when the name alone yields FileType.UNKNOWN; a
            // null name leaves the current name unchanged.
            if (FileUtils.getFileType(FileFactory.fileAt(name))== FileType.UNKNOWN) {
                builder.append(getExtensionSuffix());
            }
            this.name=builder.toString();
        }
    }

    public void setDate(Date date){ this.date=date; }

    public void setUnprotectedPath(String unprotectedPath){ this.unprotectedPath=unprotectedPath; }

    public void setWatermark(WatermarkConfig watermark){ this.watermark=watermark; }

    public void setTags(ArrayList<String> tags){ this.tags=tags; }

    public void setServerInfo(NamePair serverInfo){ this.serverInfo=serverInfo; }

    /**
     * Reading the id forces the header, and with it the file probe, to load.
     */
    @Override
    public String getFileId(){ return getHeader().getFileId(); }

    @Override
    public String getDisplayName(){
        String dspName=null;
        if(null!=name) {
            StringBuilder builder = new StringBuilder();
            builder.append(name);
            // Unlike setNameWithExtension, the suffix is added only for file URIs or for content
            // items already saved to localPath; other schemes show the bare name.
            if ((scheme == UriSchemeType.CONTENT && null!=localPath) ||
                    scheme == UriSchemeType.FILE) {
                if (FileUtils.getFileType(FileFactory.fileAt(name)) == FileType.UNKNOWN) {
                    builder.append(getExtensionSuffix());
                }
            }
            dspName=builder.toString();
        }
        return dspName;
    }

    @Override
    public String getFileName(){
        return getDisplayName();
    }

    @Override
    public String getServerFileId(){ return getHeader().getServerId();}

    @Override
    public URLs getUrls() { return getHeader().getUrls(); }

    public String getLocalPath(){ return this.localPath; }

    public SecureFile getUploadSource(){
        return FileFactory.fileAt(resolveFor(TaskType.UPLOAD));
    }

    public byte[] getKey(){ return this.key; }

    public FileHeader getHeader(){
        if(null==header) {
            if(null==dataInfo){ getDataInfo(); }
            // getDataInfo runs first because it triggers isAvailable, which sets the mode that
            // readHeader needs.
            header = FileSecureHelper.readHeader(getPath(),mode, dataInfo);
        }
        return header;
    }

    public DataChunkInfo getDataInfo(){
        // Reads the layout again on every call while the file is available. When it is not
        // available, the previous value is returned, which may be null.
        if(isAvailable()) {
            dataInfo=FileSecureHelper.readFileInfo(getPath(),mode);
        }
        return dataInfo;
    }

    public byte[] getIv(){ return this.iv; }

    public String getName(){ return getDisplayName(); }

    protected String resolvePath(){
        // When serverInfo is set, its first name overrides the file path.
        return null==serverInfo?getFilePath():serverInfo.getFirst();
    }

    /**
     * e.g. OPEN_FILE_REQ on a content item named "a.pdf" gives the cache directory, the separator
     * and "a.pdf". A null type or any unlisted type, such as UPLOAD, falls back to getFilePath,
     * which subclasses may override.
     */
    public String resolveFor(TaskType forType){
        if(null!=forType) {
            switch (forType) {
                case FILE_READ: return getRenderedName();
                case FILE_DEC:return resolvePath();
                case OPEN_FILE_REQ:
                    return scheme == UriSchemeType.CONTENT ?
                            FileSecureApplication.getCacheDirectory()+File.separator+name
                            :getPath();
                default: break;
            }
        }
        return getFilePath();
    }

    public int getMode(){ return mode; }

    public Date getDate(){ return date; }

    public String getFormat(){ return format; }
}
