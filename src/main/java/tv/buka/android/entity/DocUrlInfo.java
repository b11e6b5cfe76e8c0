/*
 * Envelope pairing a code and message with a DocInfo payload; toString nests the payload's own
 * toString.
 */
package tv.buka.android.entity;

public class DocUrlInfo {
    public DocInfo data;
    public int code;
    public String msg;

    @Override
    public String toString(){
        return "DocUrlInfo{" +
                "data=" + data +
                ", code=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }
}
