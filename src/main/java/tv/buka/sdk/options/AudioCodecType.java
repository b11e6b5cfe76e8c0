/*
 * Lists audio codecs, each with a code and a flag, and looks up a codec by its flag.
 */
package tv.buka.sdk.options;

public enum AudioCodecType {
    AudioCodecTypeOPUS(15, 2),
    AudioCodecTypeOPUS48K(16, 5),
    AudioCodecTypeAAC(20, 1);
    
    private int mode;
    private int code;
    private int flag;

    private AudioCodecType(int code, int flag) {
        this.code = code;
        this.flag = flag;
    }

    public int getMode() {
        return this.mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getCode() {
        return this.code;
    }

    public void setCode(int code) {
        this.code = code;
    }
    /**
     * Scans values() in declaration order and returns the first constant whose flag matches; with
     * the flags 2, 5 and 1, at most one matches, and an unknown flag such as 3 returns null.
     */
    public static AudioCodecType getTypeByFlag(int flag) {
        for (int i = 0; i < values().length; i++) {
            if (values()[i].getFlag() == flag)
                return values()[i];
        }
        return null;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
