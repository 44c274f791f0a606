/*
 * Builds a two-button purchase dialog from a PurchaseContext holding the origin, tab price, user
 * credits, subscription flag and tab id. After the view is created, setupTranslations picks the
 * body and info texts by origin, and setupButtons picks the action each button carries; both
 * compare the credits with the price. A click dismisses the dialog and reports the action code and
 * tab id to an optional ClickButtonCallback, which decides what happens next.
 */
package com.prilevio.guitarpro.ui;

import android.app.Application;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.application.ApplicationModel;
import com.prilevio.guitarpro.data.msb.PurchaseContext;
import com.prilevio.guitarpro.databinding.FragmentMsbPurchaseBinding;

public class MsbPurchaseFragment extends DialogFragment {
    private FragmentMsbPurchaseBinding binding;

    /**
     * Action codes passed to ClickButtonCallback and stored as each button's tag; textForButton
     * maps each code to its label.
     */
    public static final int ACTION_SUBSCRIBE = 0; // Subscribe
    public static final int ACTION_BUY_TAB = 1; // Use credits
    public static final int ACTION_BUY_CREDITS = 2; // Buy credits
    public static final int ACTION_SUBSCRIBE_OR_BUY_CREDITS = 3; // Either subscribe or buy credits
    public static final int ACTION_OPEN_TAB = 4; // Open tab

    /**
     * Drives both the texts and the buttons; when it is null, neither is set up and the layout
     * keeps its defaults.
     */
    private PurchaseContext purchaseContext;
    /**
     * Package-private, and null after the no-argument constructor, in which case a button click
     * only dismisses the dialog.
     */
    ClickButtonCallback clickButtonCallback;

    /**
     * Receives the chosen action code and the tab id taken from the purchase context.
     */
    public interface ClickButtonCallback {
        void onMsbPurchaseButtonClick(int action, long tabId);
    }

    public MsbPurchaseFragment(ClickButtonCallback clickButtonCallback, PurchaseContext purchaseContext) {
        this.purchaseContext = purchaseContext;
        this.clickButtonCallback = clickButtonCallback;
    }

    public MsbPurchaseFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is built, hence onCreate.
        applyStyle();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog window exists by now; setupWindowAnimations still guards against null.
        setupWindowAnimations();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentMsbPurchaseBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupTranslations();
        setupButtons();
    }

    private void applyStyle() {
        if (getActivity() == null) {
            return;
        }
        Application application = getActivity().getApplication();

        ApplicationModel applicationModel = ApplicationModel.getInstance(application);

        if (!applicationModel.defineTabletAsDefaultDisplayMode()) {
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme);
        }
    }

    private void setupWindowAnimations() {
        if (getDialog() != null && getDialog().getWindow() != null)
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_slide);
    }

    private void setupOpenFileTexts(PurchaseContext pc) {
        // Equal counts as affordable: 3 credits against a price of 3 gives true. With 5 credits
        // and a price of 3 the body uses the credits text and the info lines read credits then
        // subscribe; with 1 credit both the body and the line order switch.
        boolean canAffordWithCredits = pc.getUserCredits() >= pc.getTabCreditPrice();

        if (canAffordWithCredits) {
            binding.msbPurchaseBodyTextView.setText(R.string.OpenMsbFileUsingCredits);
        } else {
            binding.msbPurchaseBodyTextView.setText(R.string.OpenMsbFileUsingSubsription);
        }

        binding.msbPurchaseBalanceTextView.setText(getString(R.string.creditsLeft, pc.getUserCredits()));

        binding.msbPurchaseFirstInfoTextView.setText(canAffordWithCredits ? R.string.infoUseCredits : R.string.infoSubscribe);
        binding.msbPurchaseSecondInfoTextView.setText(canAffordWithCredits ? R.string.infoSubscribe : R.string.infoUseCredits);
    }

    /**
     * Subscribers get the credits or subscription buy text, both formatted with the price, and
     * info lines for credits then opening the tab; non-subscribers always get the price-in-credits
     * text, with the info lines ordered by affordability.
     */
    private void setupPurchaseClickedTexts(PurchaseContext pc) {
        boolean canAffordWithCredits = pc.getUserCredits() >= pc.getTabCreditPrice();

        if (pc.isUserSubscribed()) {
            int resid = canAffordWithCredits ? R.string.BuyMsbFileUsingCredits : R.string.BuyMsbFileUsingSubscription;
            binding.msbPurchaseBodyTextView.setText(getString(resid, pc.getTabCreditPrice()));
        } else {
            binding.msbPurchaseBodyTextView.setText(getString(R.string.BuyMsbFileForNCredits, pc.getTabCreditPrice()));
        }

        binding.msbPurchaseBalanceTextView.setText(getString(R.string.creditsLeft, pc.getUserCredits()));

        if (pc.isUserSubscribed()) {
            binding.msbPurchaseFirstInfoTextView.setText(R.string.infoUseCredits);
            binding.msbPurchaseSecondInfoTextView.setText(R.string.infoOpenTab);

        } else {
            binding.msbPurchaseFirstInfoTextView.setText(canAffordWithCredits ? R.string.infoUseCredits : R.string.infoSubscribe);
            binding.msbPurchaseSecondInfoTextView.setText(canAffordWithCredits ? R.string.infoSubscribe : R.string.infoUseCredits);
        }
    }


    /**
     * Print and PDF export share one shape: the price in the body, the credit balance, and a
     * single info line, with the second one cleared.
     */
    private void setupPrintTexts(PurchaseContext pc) {
        binding.msbPurchaseBodyTextView.setText(getString(R.string.PrintMsbFile, pc.getTabCreditPrice()));
        binding.msbPurchaseBalanceTextView.setText(getString(R.string.creditsLeft, pc.getUserCredits()));

        binding.msbPurchaseFirstInfoTextView.setText(R.string.infoUseCredits);
        binding.msbPurchaseSecondInfoTextView.setText(null);
    }

    private void setupExportPDFTexts(PurchaseContext pc) {
        binding.msbPurchaseBodyTextView.setText(getString(R.string.ExportMsbFileToPdf, pc.getTabCreditPrice()));
        binding.msbPurchaseBalanceTextView.setText(getString(R.string.creditsLeft, pc.getUserCredits()));

        binding.msbPurchaseFirstInfoTextView.setText(R.string.infoUseCredits);
        binding.msbPurchaseSecondInfoTextView.setText(null);
    }

    private void setupTranslations() {
        // An origin outside 0 to 3 matches no case and leaves the layout's default texts in place.
        if (purchaseContext != null) {
            // Origin: 0 open, 1 purchase, 2 print, 3 export to PDF
            switch (purchaseContext.getOrigin()) {
                case 0:
                    setupOpenFileTexts(purchaseContext);
                    break;

                case 1:
                    setupPurchaseClickedTexts(purchaseContext);
                    break;

                case 2:
                    setupPrintTexts(purchaseContext);
                    break;

                case 3:
                    setupExportPDFTexts(purchaseContext);
                    break;
            }
        }
    }

    /**
     * Only ACTION_BUY_TAB formats the price, so other callers pass 0; an unknown code returns
     * null, which leaves the button label empty.
     */
    private String textForButton(int what, int juicyTabCreditPrice) {
        String text = null;

        switch (what) {
            case ACTION_SUBSCRIBE:
                text = getString(R.string.SubscribeAction);
                break;

            case ACTION_BUY_TAB:
                text = getString(R.string.BuyForNCredits, juicyTabCreditPrice);
                break;

            case ACTION_BUY_CREDITS:
                text = getString(R.string.BuyCredits);
                break;

            case ACTION_SUBSCRIBE_OR_BUY_CREDITS:
                text = getString(R.string.SubscribeOrBuyCreditsAction);
                break;

            case ACTION_OPEN_TAB:
                text = getString(R.string.OpenScore);
                break;
        }
        return text;
    }

    /**
     * The tag records the action code on the view. A click dismisses the dialog first, then
     * reports the action with the tab id read from purchaseContext at click time.
     */
    private void setupButton(Button button, int action, int juicyTabCreditPrice) {
        button.setText(textForButton(action, juicyTabCreditPrice));
        button.setTag(action);
        button.setOnClickListener(view -> {
            dismiss();

            if (clickButtonCallback != null) {
                long juicyTabId = purchaseContext.getTabId();
                clickButtonCallback.onMsbPurchaseButtonClick(action, juicyTabId);
            }
        });
    }

    // When this dialog is displayed, at least one of the two buttons is enabled
    private void setupButtons() {
        // Worked cases for origins 0 and 1: subscribed with 5 credits at price 3 gives buy tab
        // plus open tab; subscribed with 1 credit gives buy credits plus open tab; not subscribed
        // with 5 gives buy tab plus subscribe; not subscribed with 1 gives one combined
        // subscribe-or-buy-credits button and hides the second.
        if (purchaseContext != null) {
            switch (purchaseContext.getOrigin()) {
                case 0:
                case 1:
                    if (purchaseContext.isUserSubscribed()) {
                        if (purchaseContext.getUserCredits() >= purchaseContext.getTabCreditPrice()) {
                            setupButton(binding.msbPurchaseFirstButton, ACTION_BUY_TAB, purchaseContext.getTabCreditPrice());
                        } else {
                            setupButton(binding.msbPurchaseFirstButton, ACTION_BUY_CREDITS, 0);
                        }
                        setupButton(binding.msbPurchaseSecondButton, ACTION_OPEN_TAB, 0);

                    } else {
                        if (purchaseContext.getUserCredits() >= purchaseContext.getTabCreditPrice()) {
                            setupButton(binding.msbPurchaseFirstButton, ACTION_BUY_TAB, purchaseContext.getTabCreditPrice());
                            setupButton(binding.msbPurchaseSecondButton, ACTION_SUBSCRIBE, 0);
                        } else {
                            setupButton(binding.msbPurchaseFirstButton, ACTION_SUBSCRIBE_OR_BUY_CREDITS, 0);
                            binding.msbPurchaseSecondButton.setVisibility(View.GONE);
                        }
                    }
                    break;

                // Print falls through to export: one button either spends credits or buys more,
                // and the second button is hidden.
                case 2:

                case 3:
                    if (purchaseContext.getUserCredits() >= purchaseContext.getTabCreditPrice()) {
                        setupButton(binding.msbPurchaseFirstButton, ACTION_BUY_TAB, purchaseContext.getTabCreditPrice());
                    } else {
                        setupButton(binding.msbPurchaseFirstButton, ACTION_BUY_CREDITS, 0);
                    }
                    binding.msbPurchaseSecondButton.setVisibility(View.GONE);
                    break;
            }
        }
    }
}
