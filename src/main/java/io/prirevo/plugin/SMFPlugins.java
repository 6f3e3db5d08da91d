/*
 * Registers each class in CLASSES with the script engine through SMFJSHandler.createJSInterface,
 * using the class's simple name as its global name. A class that throws while registering has its
 * stack trace printed, and the loop goes on with the next class, so one failure does not stop the
 * rest.
 */
package io.prirevo.plugin;

import io.prirevo.plugin.adapters.SMFFragmentStatePagerAdapter;
import io.prirevo.plugin.adapters.SMFListViewController;
import io.prirevo.plugin.fragments.SMFFragment;
import io.prirevo.plugin.listeners.SMFListener;
import io.prirevo.plugin.ui.SMFListView;

/**
 * The plugin classes that scripts reach, each under its simple name.
 */
public final class SMFPlugins {
	static final Class[] CLASSES = { SMFListView.class, SMFListViewController.class, SMFFragment.class,
			SMFFragmentStatePagerAdapter.class, SMFListener.class };

	public static void register() {
		for (int i = 0; i < CLASSES.length; i++) {
			try {
				SMFJSHandler.createJSInterface(CLASSES[i], CLASSES[i].getSimpleName());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
