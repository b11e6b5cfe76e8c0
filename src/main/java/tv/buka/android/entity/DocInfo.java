/*
 * Public-field holder for a file transfer record: an id, a list of result strings and three string
 * fields for to, from and root.
 */
package tv.buka.android.entity;

import java.util.List;

public class DocInfo {

    public int file_transfer_id;
    public List<String> file_transfer_result;
    public String file_transfer_to;
    public String file_transfer_from;
    public String file_transfer_root;

    @Override
    public String toString(){
        // Quotes the three string fields but prints the id and the list raw, using the list's own
        // toString.
        return "DocInfo{" +
                "file_transfer_id=" + file_transfer_id +
                ", file_transfer_result=" + file_transfer_result +
                ", file_transfer_to='" + file_transfer_to + '\'' +
                ", file_transfer_from='" + file_transfer_from + '\'' +
                ", file_transfer_root='" + file_transfer_root + '\'' +
                '}';
    }
}
