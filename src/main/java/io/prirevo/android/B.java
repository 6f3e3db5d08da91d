package io.prirevo.android;

/**
 * The player's activity under the name the app's own activity extends.
 */
public class B extends SpratAndroidActivity {
}
