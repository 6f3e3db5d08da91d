/*
 * Stand-in for the Gson copy bundled inside the Intercom SDK (io.intercom.com.google.gson), which
 * is not served: hands toJson on to the real Gson (com.google.code.gson:gson).
 */
package io.intercom.com.google.gson;

public final class Gson {

    private final com.google.gson.Gson delegate = new com.google.gson.Gson();

    public String toJson(Object src) {
        return delegate.toJson(src);
    }
}
