/*
 * Reacts to the outcome of a tab purchase or ownership check for the score open in a
 * PlayerActivity by exporting the PDF, offering a purchase dialog or showing an error. When the
 * tab is already purchased, isAlreadyPurchased goes straight to PDF export. Otherwise it builds a
 * PurchaseContext from MsbStorageService state and shows MsbPurchaseFragment, whose button clicks
 * come back to onMsbPurchaseButtonClick. Choosing to buy the tab hands this same object to buyTab,
 * so the result comes back through didSucceed or didFail.
 */
package com.prilevio.guitarpro.data.player;

import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.application.ApplicationModel;
import com.prilevio.guitarpro.application.LibraryRepository;
import com.prilevio.guitarpro.data.msb.PurchaseContext;
import com.prilevio.guitarpro.data.msb.PurchasesResultCallback;
import com.prilevio.guitarpro.mysongbook.MsbTab;
import com.prilevio.guitarpro.player.PlayerActivity;
import com.prilevio.guitarpro.storage.MsbStorageService;
import com.prilevio.guitarpro.ui.MsbPurchaseFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class PlayerPurchasesResultCallback extends PurchasesResultCallback implements MsbPurchaseFragment.ClickButtonCallback {

    /**
     * Every dialog, fragment and PDF export goes through this activity, not through the Context
     * passed into the callbacks.
     */
    private final PlayerActivity playerActivity;

    public PlayerPurchasesResultCallback(long resourceID, PlayerActivity playerActivity) {
        super(resourceID);
        this.playerActivity = playerActivity;
    }

    @Override
    public void didSucceed(Context context, int balance) {
        // The close button does nothing beyond the dialog's own dismissal.
        DialogInterface.OnClickListener errorOnClickListener = (dialogInterface, i) -> {

        };

        // The positive button leads from a successful purchase straight into PDF export, and the
        // message reports the remaining credit balance.
        new MaterialAlertDialogBuilder(playerActivity)
                .setTitle(R.string.thanks_for_your_purchase)
                .setMessage(playerActivity.getString(R.string.balance_credits, balance))
                .setNegativeButton(R.string.close, errorOnClickListener)
                .setPositiveButton(R.string.export_score_to_pdf, (dialogInterface, i) -> {
                    playerActivity.openPDFInOtherApplication();
                })
                .show();
    }

    @Override
    public void didFail(Context context, String message) {
        showErrorDialog(message);
    }

    @Override
    public void isAlreadyPurchased(Context context, boolean purchased) {
        // Uses the resource ID stored by the superclass, so the dialog concerns the tab this
        // callback was created for.
        if (purchased)
            playerActivity.openPDFInOtherApplication();
        else
            openPurchaseDialog(getResourceID());
    }

    /**
     * Collects the user's credits, subscription state and the tab's credit price for the purchase
     * dialog; a tab that storage cannot find is given a price of 0.
     */
    private void openPurchaseDialog(long resourceID) {
        MsbStorageService storageService = LibraryRepository.getInstance(playerActivity.getApplication()).getMsbStorageService();
        PurchaseContext purchaseContext = new PurchaseContext(3);
        // The long resource ID is narrowed to int here.
        purchaseContext.setTabId((int) resourceID);
        purchaseContext.setUserCredits(storageService.creditsLeft());
        purchaseContext.setUserSubscribed(storageService.isSubscribed());

        MsbTab msbTab = storageService.getMsbTab(resourceID);
        if (msbTab != null) {
            purchaseContext.setTabCreditPrice(msbTab.getCreditPrice());
        } else {
            purchaseContext.setTabCreditPrice(0);
        }

        showFragment(new MsbPurchaseFragment(this, purchaseContext));
    }

    private void showFragment(DialogFragment fragment) {
        FragmentManager fragmentManager = playerActivity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // The tag is the fragment's class name, so a new dialog of the same class replaces an
        // existing one rather than stacking on top of it.
        Fragment previousFragment = fragmentManager.findFragmentByTag(fragment.getClass().getName());
        //If the instance for the same fragment exists, remove it
        if (previousFragment != null) {
            transaction.remove(previousFragment);
            fragmentManager.popBackStack();
        }

        // show commits the transaction, which also applies the removal queued above.
        fragment.show(transaction, fragment.getClass().getName());
    }

    private void showErrorDialog(String error) {
        DialogInterface.OnClickListener errorOnClickListener = (dialogInterface, i) -> {
            dialogInterface.cancel();
        };
        new MaterialAlertDialogBuilder(playerActivity)
                .setTitle(error)
                .setNegativeButton(R.string.Ok, errorOnClickListener)
                .show();
    }

    /**
     * Any selectedButton value outside 0 to 3 does nothing.
     */
    @Override
    public void onMsbPurchaseButtonClick(int selectedButton, long resourceID) {
        // 0 and 3: subscription, 2: get credits, 1: buy the tab
        if (selectedButton == 0 || selectedButton == 3) {
            ApplicationModel.startWebViewActivity(playerActivity, "https://redirect.app.example/android/msb/renew_subscription");
        } else if (selectedButton == 2) {
            ApplicationModel.startWebViewActivity(playerActivity, "https://redirect.app.example/android/msb/buy_credits");
        } else if (selectedButton == 1) {
            LibraryRepository libraryRepository = LibraryRepository.getInstance(playerActivity.getApplication());
            MsbStorageService msbStorageService = libraryRepository.getMsbStorageService();
            // Passing this routes the purchase result back to didSucceed or didFail on this
            // callback.
            msbStorageService.buyTab(resourceID, this);
        }
    }
}
