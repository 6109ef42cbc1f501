/*
 * Stand-in for the Crashlytics kit (com.crashlytics.sdk.android:crashlytics is not served); see Fabric.
 */
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

public class Crashlytics {
    private final boolean disabled;

    public Crashlytics() {
        this(false);
    }

    private Crashlytics(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public static class Builder {
        private CrashlyticsCore core = new CrashlyticsCore.Builder().build();

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        /**
         * Keeps only the core's disabled flag; Crashlytics also builds Answers and Beta.
         */
        public Crashlytics build() {
            return new Crashlytics(core.isDisabled());
        }
    }
}
