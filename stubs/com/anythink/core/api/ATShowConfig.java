// Stands in for the AnyThink ad SDK (not served): show options (the stand-in uses none of them).
package com.anythink.core.api;

public class ATShowConfig {
    public static class Builder {
        public Builder scenarioId(String scenarioId) {
            return this;
        }

        public Builder showCustomExt(String showCustomExt) {
            return this;
        }

        public ATShowConfig build() {
            return new ATShowConfig();
        }
    }
}
