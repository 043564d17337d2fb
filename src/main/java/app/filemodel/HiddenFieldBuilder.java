/*
 * Generates HTML hidden input fields that carry protected-file metadata, with each value wrapped
 * on both sides by a field-specific marker. Every static helper pairs a form field name with its
 * marker and passes both to buildHiddenInput. The instance fields hold metadata strings that start
 * empty and flags that start false.
 */
package app.filemodel;

public class HiddenFieldBuilder {
    /**
     * Unset fields read as empty strings, not null.
     */
    private String version="",fileName="",storageId="",digest="",
            fileSize="",orgName="",backwardVersion="";
    private String[] contentNames=null;
    private boolean irmEnabled=false;
    private boolean indented=false;
    private boolean wrapped=false;
    /**
     * Fills a template in place. {0} takes the id first; {1} is then searched afresh, because the
     * first replacement shifts its offset, and takes marker+value+marker. e.g. digestInput("ab12")
     * gives name="digest" and value="sec_fs_file_data_digestab12sec_fs_file_data_digest".
     */
    public static StringBuffer buildHiddenInput(String id,String marker,String value){
        StringBuffer hiddenInput=new StringBuffer("<input type=\"hidden\" name=\"{0}\" value=\"{1}\"></input>");
        int index=hiddenInput.indexOf("{0}");
        hiddenInput.replace(index,index+"{0}".length(),id);
        index=hiddenInput.indexOf("{1}");
        hiddenInput.replace(index,index+"{1}".length(),marker+value+marker);
        return hiddenInput;
    }

    public static String backwardVersionInput(String backwardVersion){
        String marker="sec_backward_version";
        return buildHiddenInput("backwardVersion",marker,backwardVersion).toString();
    }

    public static String fileContentInput(int no,String b64EncodedValue){
        // The marker embeds the content number, so fileContentInput(2, v) gives name
        // "fileContent(2)" with "sec_fs_data_2_num" on both sides of v.
        String marker="sec_fs_data_"+no+"_num";
        return buildHiddenInput("fileContent("+no+")",marker,b64EncodedValue).toString();
    }

    public static String digestInput(String hexEncodedDigest){
        String marker="sec_fs_file_data_digest";
        return buildHiddenInput("digest",marker,hexEncodedDigest).toString();
    }
    public static String fileNameInput(String encodedFileName){
        String marker="sec_fs_file_org_name";
        return buildHiddenInput("fileName",marker,encodedFileName).toString();
    }

    public static String fileSizeInput(String sizeAsString){
        String marker="sec_fs_file_size";
        return buildHiddenInput("fileSize",marker,sizeAsString).toString();
    }

    /**
     * awareness is inserted as given; this method does not read irmEnabled.
     */
    public static String irmAwareInput(String awareness){
        String marker="sec_fs_irm_aware";
        return buildHiddenInput("irmAware",marker,awareness).toString();
    }

    public static String storageIdInput(String storageId){
        String marker="sec_storage_id";
        return buildHiddenInput("storageID",marker,storageId).toString();
    }

    public static String versionInput(String version){
        String marker="sec_file_ver";
        return buildHiddenInput("version",marker,version).toString();
    }

    public String getBackwardVersion() { return backwardVersion; }
    public String getDigest() { return digest; }
    public boolean isIrmEnabled() { return irmEnabled; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public void setBackwardVersion(String backwardVersion) { this.backwardVersion = backwardVersion; }
    public void setDigest(String digest) { this.digest = digest; }
    public void setFileSize(String fileSize) { this.fileSize = fileSize; }
    public void setOrgName(String orgName) { this.orgName = orgName; }
    public void setIrmEnabled(boolean irmEnabled) { this.irmEnabled = irmEnabled; }
    public void setVersion(String version) { this.version = version; }

}
