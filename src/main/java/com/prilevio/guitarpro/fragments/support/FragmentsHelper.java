/*
 * Helpers that show and dismiss dialog fragments through the activity's support FragmentManager,
 * using a tag lookup so the same dialog is not shown twice. showDialogFragment pushes each dialog
 * onto the back stack, which is what lets popDialogFragment later remove it with a single
 * back-stack pop.
 */
package com.prilevio.guitarpro.fragments.support;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class FragmentsHelper {

    /**
     * True when any fragment, dialog or not, is registered under the tag, so a null result from
     * the lookup means nothing with that tag is attached.
     */
    public static boolean isDialogFragmentPresent(FragmentActivity activity, String tag) {
        FragmentManager fm = activity.getSupportFragmentManager();
        return fm.findFragmentByTag(tag) != null;
    }

    public static void showDialogFragment(FragmentActivity activity, DialogFragment fragment, String tag) {

        FragmentManager fm = activity.getSupportFragmentManager();

        final FragmentTransaction ft = fm.beginTransaction();

        // A null tag falls back to the activity's class name, so untagged dialogs from one
        // activity all share a tag and only one of them can be shown at a time.
        if (tag == null) {
            tag = activity.getClass().getName();
        }

        // a fragment with this tag is already shown
        if (fm.findFragmentByTag(tag) != null) {
            return;
        }

        // Adding to the back stack is what lets popDialogFragment dismiss this dialog by popping
        // the stack.
        ft.addToBackStack(null);
        fragment.show(ft,tag);
    }

    public static void popDialogFragment(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();

        int stackSize = fm.getBackStackEntryCount();
        if (stackSize > 0) {
            // popBackStack is asynchronous; it only queues the pop, and on an empty stack the call
            // is skipped.
            fm.popBackStack();
        }

        final FragmentTransaction ft = fm.beginTransaction();

        // The transaction carries no operations; disallowAddToBackStack keeps it from ever
        // creating a back-stack entry.
        ft.disallowAddToBackStack();
        ft.commit();
    }

}
