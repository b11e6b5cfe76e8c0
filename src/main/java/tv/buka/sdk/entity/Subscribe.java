/*
 * Write-only holder: its eight fields have setters but no getters, so their values leave only
 * through serialisation of the fields themselves.
 */
package tv.buka.sdk.entity;

/**
 * Body of session/subscribe.do, serialised field by field.
 */
public class Subscribe {
    private String device;
    private String os;
    /**
     * sdk and version_code are ints, so if never set they stay 0, while unset String fields stay
     * null.
     */
    private int sdk;
    private int version_code;
    private String session_extend;
    private String use_id;
    private String organization_cipher;
    private String session_id;

    public void setDevice(String device) {
        this.device = device;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setSdk(int sdk) {
        this.sdk = sdk;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }

    public void setSession_extend(String session_extend) {
        this.session_extend = session_extend;
    }

    public void setUse_id(String use_id) {
        this.use_id = use_id;
    }

    public void setOrganization_cipher(String organization_cipher) {
        this.organization_cipher = organization_cipher;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }
}
