package tv.buka.android.entity;

/**
 * One image of the room, an element of the image list array.
 */
public class ImageEntity {

    private String document_name;
    private String document_url;

    public String getDocument_name() {
        return document_name;
    }

    public String getDocument_url() {
        return document_url;
    }
}
