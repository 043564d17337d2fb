/*
 * List item for a file reached by URL. The url field doubles as the display name, and every field
 * is set after construction.
 */
package app.filemodel;

import com.obdetor.filesecure.model.api.URLs;

public class UrlItem extends ItemBase {
    private String fileId;
    private String url;//file name
    private String pageTitle;
    private URLs urls;

    @Override
    public String getFileId(){ return fileId; }

    @Override
    public String getDisplayName(){ return url; }

    @Override
    public String getFileName(){
        // Strips ".html" only when what remains still has a dot, e.g. "report.pdf.html" gives
        // "report.pdf" but "index.html" is kept whole. url must be set first.
        if(url.length()>5 && url.substring(url.length()-5).equals(".html")) {
            String temp = url.substring(0, url.length() - 5);
            if (temp.contains("."))
                return temp;
        }return url;}

    @Override
    public URLs getUrls(){ return urls; }

    public String getPageTitle(){ return pageTitle; }

    public void setFileId(String fileId){ this.fileId=fileId; }

    public void setUrl(String url){ this.url=url; }

    public void setPageTitle(String pageTitle){ this.pageTitle=pageTitle; }

    public void setUrls(URLs urls){ this.urls=urls; }


}
