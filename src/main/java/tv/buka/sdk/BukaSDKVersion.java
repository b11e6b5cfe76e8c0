/*
 * Enum of SDK versions, each with an integer code; its one constant has code 3.
 */
package tv.buka.sdk;

public enum BukaSDKVersion {
    BukaSDKVersion3(3);

    private final int versionCode;

    BukaSDKVersion(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getVersionCode() {
        return versionCode;
    }
}
