// Stand-in for DynamicConfig of the countdownview library (com.github.iwgang:countdownview), not served by Maven Central.
package cn.iwgang.countdownview;

public class DynamicConfig {
    Boolean showHour;

    public static class Builder {
        private final DynamicConfig config = new DynamicConfig();

        public Builder setShowHour(Boolean showHour) {
            config.showHour = showHour;
            return this;
        }

        public DynamicConfig build() {
            return config;
        }
    }
}
