/*
 * Static helpers that show, detect and dismiss dialog fragments through an activity's support
 * FragmentManager, keyed by a fragment tag. Showing adds the transaction to the back stack, which
 * is what lets popDialogFragment dismiss the dialog later.
 */
package com.prilevio.guitarpro.huawei.fragments.support;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class FragmentsHelper
{
    /**
     * Returns true if a DialogFragment with the specified name is presented
     *
     * */
    public static boolean isDialogFragmentPresent(FragmentActivity activity, String fragmentName)
    {
        FragmentManager fm = activity.getSupportFragmentManager();

        return fm.findFragmentByTag(fragmentName) != null;
    }

    /**
     * Shows a DialogFragment with the specified name
     *
     * */
    public static void showDialogFragment(FragmentActivity activity, DialogFragment fragment, String fragmentName)
    {
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // When a fragment with this tag already exists, the method returns with the transaction
        // above never committed, so repeated calls do not stack duplicate dialogs.
        Fragment prev = fm.findFragmentByTag(fragmentName);

        if (prev != null) {
            return;
        }

        // The back stack entry is what popDialogFragment pops to remove this dialog.
        ft.addToBackStack(null);
        fragment.show(ft, fragmentName);

    }

    /**
     * Hides the presented DialogFragment
     *
     * */
    public static void popDialogFragment(FragmentActivity activity)
    {
        FragmentManager fm = activity.getSupportFragmentManager();

        // With an empty back stack nothing is popped; popBackStack itself runs asynchronously.
        if(fm.getBackStackEntryCount() > 0)
            fm.popBackStack();

        FragmentTransaction ft = fm.beginTransaction();
        ft.commit();
    }
}
