/*
 * Runs one Robolectric launch of activity A through JUnitCore from a main method and prints what
 * comes up: the action bar title and state, the content view tree with sizes, the classes
 * registered with the engine and the number of engine events. Failures print their stack traces,
 * and the exit code tells whether the launch passed.
 */
package io.prirevo.sample.selfservice;

import android.view.View;
import android.view.ViewGroup;

import io.prirevo.engine.Engine;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches A under Robolectric as Android launches it and prints what it shows.
 * Run with: mvn -B -q test-compile exec:exec@start
 */
public class Start {

    public static void main(String[] args) {
        // JUnitCore is used so that RobolectricTestRunner can set up its Android environment,
        // which a plain main method lacks.
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exit code 0 on success and 1 on any failure, so a build step can check it.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void launch() {
            // visible() adds the decor view to the window as a real launch does, before the tree
            // is printed.
            A activity = Robolectric.buildActivity(A.class).setup().visible().get();
            System.out.println("action bar title: " + activity.getSupportActionBar().getTitle()
                    + (activity.getSupportActionBar().isShowing() ? " (showing)" : " (hidden)"));
            System.out.println("content views:");
            print(activity.findViewById(android.R.id.content), "  ");
            System.out.println("classes registered with the engine: " + Engine.classes.size());
            for (Engine.JSClass jsClass : Engine.classes.values()) {
                System.out.println("  " + jsClass.globalName + " (" + jsClass.methods.size() + " methods)");
            }
            System.out.println("events that reached the engine: " + Engine.events.size());
        }

        /**
         * Prints depth first, with each nested view indented two spaces more than its parent.
         */
        private static void print(View view, String indent) {
            System.out.println(indent + view.getClass().getName() + " " + view.getWidth() + "x" + view.getHeight());
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i), indent + "  ");
                }
            }
        }
    }
}
