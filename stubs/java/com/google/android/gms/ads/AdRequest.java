/*
 * Stand-in for the Google Mobile Ads SDK's AdRequest and AdRequest.Builder, which are not served:
 * a plain value holding the targeting a Builder was given (test devices, gender, birthday,
 * location), with getters so a test can read what a load asked for, plus the error codes an
 * AdListener receives.
 */
package com.google.android.gms.ads;

import android.location.Location;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

public final class AdRequest {

    /** Device id that stands for "any emulator" in the test-device list. */
    public static final String DEVICE_ID_EMULATOR = "EMULATOR_TEST_DEVICE";

    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private final Set<String> testDevices;
    private final int gender;
    private final Date birthday;
    private final Location location;

    private AdRequest(Builder builder) {
        this.testDevices = Collections.unmodifiableSet(new LinkedHashSet<String>(builder.testDevices));
        this.gender = builder.gender;
        this.birthday = builder.birthday == null ? null : new Date(builder.birthday.getTime());
        this.location = builder.location == null ? null : new Location(builder.location);
    }

    /** Test device ids in the order they were added; empty when none were. */
    public Set<String> getTestDevices() {
        return testDevices;
    }

    /** Gender as given to the builder; 0 when none was set. */
    public int getGender() {
        return gender;
    }

    /** Birthday as given to the builder, or null. */
    public Date getBirthday() {
        return birthday == null ? null : new Date(birthday.getTime());
    }

    /** Location as given to the builder, or null. */
    public Location getLocation() {
        return location;
    }

    public static final class Builder {
        private final Set<String> testDevices = new LinkedHashSet<String>();
        private int gender;
        private Date birthday;
        private Location location;

        public Builder() {
        }

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public Builder setGender(int gender) {
            this.gender = gender;
            return this;
        }

        public Builder setBirthday(Date birthday) {
            this.birthday = birthday;
            return this;
        }

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
