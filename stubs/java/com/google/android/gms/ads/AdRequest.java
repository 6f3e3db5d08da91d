/*
 * Stand-in for the Google Mobile Ads SDK's AdRequest and AdRequest.Builder, which are not served:
 * a plain value holding the targeting a Builder was given (test devices, gender, birthday,
 * location), readable so a run can see what a load asked for, plus the error code AdView hands
 * to its AdListener for an invalid request.
 */
package com.google.android.gms.ads;

import android.location.Location;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class AdRequest {

    /** Device id that stands for "any emulator" in the test-device list. */
    public static final String DEVICE_ID_EMULATOR = "EMULATOR_TEST_DEVICE";

    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    public final List<String> testDevices;
    public final int gender;
    public final Date birthday;
    public final Location location;

    private AdRequest(Builder builder) {
        testDevices = new ArrayList<String>(builder.testDevices);
        gender = builder.gender;
        birthday = builder.birthday;
        location = builder.location;
    }

    public static final class Builder {
        private final List<String> testDevices = new ArrayList<String>();
        private int gender;
        private Date birthday;
        private Location location;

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
