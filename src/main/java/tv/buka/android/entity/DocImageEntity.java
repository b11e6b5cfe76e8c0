/*
 * Mutable holder for one picker row, with a getter and setter per field. Nothing is checked, so
 * each field stays null until its setter runs, and callers tell documents from images only by the
 * type string.
 */
package tv.buka.android.entity;

/**
 * One row of the document picker: a convertible document (pdf/ppt/doc/xls) or an image (png).
 */
public class DocImageEntity {

    private String type;
    private String url;
    private String fileName;
    /**
     * Kept as a String, not a boolean, so callers compare the text they stored.
     */
    private String flag_transfer;
    private String md5;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFlag_transfer() {
        return flag_transfer;
    }

    public void setFlag_transfer(String flag_transfer) {
        this.flag_transfer = flag_transfer;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
