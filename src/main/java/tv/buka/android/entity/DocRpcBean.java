/*
 * Read-only view of an incoming 4003 rpc. It has getters only, so its fields are filled by
 * deserialisation, and any key not set reads back as 0, false or null.
 */
package tv.buka.android.entity;

/**
 * Incoming document rpc (4003): what the board shows and where it stands.
 */
public class DocRpcBean {

    private int view;
    private String url;
    private int page;
    private boolean ppt;
    private int count;
    private int step;

    public int getView() {
        return view;
    }

    public String getUrl() {
        return url;
    }

    public int getPage() {
        return page;
    }

    public boolean isPpt() {
        return ppt;
    }

    public int getCount() {
        return count;
    }

    public int getStep() {
        return step;
    }
}
