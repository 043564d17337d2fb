package app.files;

/**
 * Kinds of files the app knows, each carrying its lower-case file extension. valueOf takes the
 * upper-cased extension; getValue and toString both give the extension ("pdf", "html", ...).
 */
public enum FileType {

    UNKNOWN("unknown"),
    PDF("pdf"),
    DOC("doc"),
    DOCX("docx"),
    XLS("xls"),
    XLSX("xlsx"),
    PPT("ppt"),
    PPTX("pptx"),
    TXT("txt"),
    RTF("rtf"),
    ODT("odt"),
    ODP("odp"),
    ODS("ods"),
    CSV("csv"),
    HTML("html"),
    SMAIL("smail"),
    PNG("png"),
    BMP("bmp"),
    JPEG("jpeg"),
    JPG("jpg"),
    GIF("gif"),
    TIF("tif"),
    TIFF("tiff");

    private final String value;

    FileType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
