package tv.buka.android.entity;

/**
 * Error envelope of the API: {"errorcode":int,"errormsg":String}.
 */
public class BaseResult {

    private int errorcode;
    private String errormsg;

    public int getErrorcode() {
        return errorcode;
    }

    public String getErrormsg() {
        return errormsg;
    }
}
