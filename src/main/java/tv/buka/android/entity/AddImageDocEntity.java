package tv.buka.android.entity;

/**
 * Answer of adding an image to the room's documents.
 */
public class AddImageDocEntity {

    private String document_url;

    public String getDocument_url() {
        return document_url;
    }
}
