/*
 * Outgoing 4003 rpc with setters only, read back through serialisation. Besides the keys
 * DocRpcBean reads, it carries id, white and mode, and it has no count.
 */
package tv.buka.android.entity;

/**
 * Outgoing document rpc (4003); keys match DocRpcBean.
 */
public class DocRpcEntity {

    private String id;
    private int view;
    private int page;
    private int step;
    private String url;
    private boolean ppt;
    /**
     * An unset flag goes out as false and an unset int as 0, so set every key the receiver relies
     * on.
     */
    private boolean white;
    private int mode;

    public void setId(String id) {
        this.id = id;
    }

    public void setView(int view) {
        this.view = view;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPpt(boolean ppt) {
        this.ppt = ppt;
    }

    public void setWhite(boolean white) {
        this.white = white;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
