/*
 * Maps the getValue() string of each file type except UNKNOWN to a list of MIME types, and builds
 * a new table on each call. Types with no case in the switch map to an empty list. RTF and CSV get
 * several aliases, and the type held in mimeType is added last. FileUtils.mimeTypeFromCategory
 * takes the first entry of a list, so for RTF it yields "application/rtf"; findCategoryForMime
 * searches every entry.
 */
package app.files;

import java.util.ArrayList;
import java.util.Hashtable;

public class MimeTypeTable {

    /**
     * A fresh Hashtable is returned on each call, so a caller's changes do not carry over to later
     * calls.
     */
    public static Hashtable<String, ArrayList<String>> getMimeTypeTable() {
        Hashtable<String, ArrayList<String>> table = new Hashtable<String, ArrayList<String>>();
        FileType[] fileTypes = FileType.values();
        for (FileType fileType : fileTypes) {
            if (fileType != FileType.UNKNOWN) {
                table.put(fileType.getValue(), getMimeTypesFor(fileType));
            }
        }
        return table;
    }

    private static ArrayList<String> getMimeTypesFor(FileType fileType) {
        ArrayList<String> mimeTypes = new ArrayList<String>();
        String mimeType;
        switch(fileType) {
            case PDF:
                mimeType = "application/pdf";
                break;
            case DOC:
                mimeType = "application/msword";
                break;
            case DOCX:
                mimeType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document" ;
                break;
            case XLS:
                mimeType = "application/vnd.ms-excel" ;
                break;
            case XLSX:
                mimeType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
                break;
            case PPT:
                mimeType = "application/vnd.ms-powerpoint";
                break;
            case PPTX:
                mimeType = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
                break;
            case TXT:
                mimeType = "text/plain";
                break;
            case RTF:
                // The aliases go in first, so the RTF list reads "application/rtf",
                // "text/richtext", "text/rtf".
                mimeTypes.add("application/rtf");
                mimeTypes.add("text/richtext");
                mimeType = "text/rtf";
                break;
            case ODT:
                mimeType = "application/vnd.oasis.opendocument.text";
                break;
            case ODP:
                mimeType = "application/vnd.oasis.opendocument.presentation";
                break;
            case ODS:
                mimeType = "application/vnd.oasis.opendocument.spreadsheet";
                break;
            case CSV:
                // The CSV list ends up with five entries, starting with "application/csv".
                mimeTypes.add("application/csv");
                mimeTypes.add("application/x-csv");
                mimeTypes.add("text/csv");
                mimeTypes.add("text/comma-separated-values");
                mimeType = "text/x-comma-separated-values";
                break;
            // Types with no case here, such as PNG, return before anything is added and get an
            // empty list.
            default:
                return mimeTypes;
        }
        mimeTypes.add(mimeType);
        return mimeTypes;
    }
}
