/*
 * Shows a sign-in dialog for MSB, where the user enters an email and password. A press on the
 * sign-in button disables the inputs, shows a progress dialog and runs the sign-in on a worker
 * thread through the shared MSBLoader. The worker hands the outcome to the UI thread, which shows
 * a status message, notifies the hosting activity on success and enables the inputs again. The
 * listener and the loader are set only in onAttach, when the host context implements
 * OnMSBConnectionListener.
 */
package com.prilevio.guitarpro.msb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prilevio.guitarpro.GuitarProActivity;
import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.application.GPApplication;
import com.prilevio.guitarpro.fragments.FragmentView;

public class MSBConnectionFragment extends DialogFragment implements View.OnClickListener
{
	public interface OnMSBConnectionListener
	{
		void onMSBSignInFinished();
		void onMSBClick();
		void onMSBMoreInformationClick();
	}
	
	private OnMSBConnectionListener	listener = null;
	
	private	Button				signInButton;
	private EditText 			emailTextEdit, pwdTextEdit;
	private TextView			logInStateTextEdit;
	
	private	ProgressDialog 	signInProgress;

	private	MSBLoader 	msbLoader;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle	args = getArguments();

		// With no arguments, or no tabletMode flag, the no-action-bar theme is used; only
		// tabletMode selects the dialog theme.
		boolean tabletMode = false;
		if (args != null) tabletMode = args.getBoolean("tabletMode");
		int	style;
		if (tabletMode)
			style = R.style.Base_Theme_AppCompat_Dialog;
	  else
		{
	   style = R.style.AppTheme_NoActionBar;
	  }

	  setStyle(DialogFragment.STYLE_NO_TITLE, style);
	}

  @Override
  public void onDetach()
  {
    // On screens that are not large, the requested orientation is set back to unspecified on
    // detach, which hands the orientation choice back to the system.
    if (!GuitarProActivity.isALargeScreen() && getActivity() != null)
      getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    super.onDetach();
  }

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		if (context instanceof OnMSBConnectionListener) {
			listener = (OnMSBConnectionListener) context;
			msbLoader = GPApplication.sharedInstance().getMsbLoader();
		}
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
    ScrollView scrollView = (ScrollView) inflater.inflate(R.layout.msb_connection_layout,
            container,
            false);
    // On screens that are not large, the scroll view is wrapped in a FragmentView; large screens
    // get the inflated layout itself.
    if (!GuitarProActivity.isALargeScreen())
    {
      FragmentView fragmentView = new FragmentView(getActivity());
      fragmentView.addView(scrollView);
			return fragmentView;
    }
    else
      return scrollView;
	}

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		signInButton = (Button) view.findViewById(R.id.msbConnectionSignInButton);
		signInButton.setOnClickListener(this);
		emailTextEdit = (EditText) view.findViewById(R.id.msbConnectionEmailEditText);
		pwdTextEdit = (EditText) view.findViewById(R.id.msbConnectionPasswordEditText);
		logInStateTextEdit = (TextView) view.findViewById(R.id.msbConnectionStateTextView);

		// Prefills the email field with the username the loader has registered.
		if (msbLoader != null)
			emailTextEdit.setText(msbLoader.registeredUsername());
	}
	/**
	 * Handle a user button press
	 */
	@Override
	public void onClick(View v)
	{
		if (v == signInButton)
		{
			// Inputs are disabled before the worker starts, so a second press cannot start a
			// parallel sign-in until the result enables them again.
			disableInterface();
			signInOnBackground();
		}
	}

	
	private void signInOnBackground()
	{
	    	signInProgress = ProgressDialog.show(getActivity(), 
	            	null, 
	            	getString(R.string.MSBConnect), 
	                	true, 
	                	false);

		Thread thread = new Thread(new Runnable()
		{
			public void run()
			{
				// A Looper is prepared so that the Handler created below can bind to this worker
				// thread.
				Looper.prepare();
				msbLoader.registerUsernameAndPassword(emailTextEdit.getText().toString(), pwdTextEdit.getText().toString());
				boolean	authentified = msbLoader.signIn();
				boolean	reachable = msbLoader.isMSBReachable(); // check if MSB is up
				signInFinishedOnMain_thread(authentified, reachable);
				// The quit request is posted to this thread's own queue, so Looper.loop below runs
				// it and then returns, letting the thread end.
				final Looper workerLooper = Looper.myLooper();
				new Handler().post(new Runnable()
				{
					public void run()
					{
						workerLooper.quit();
					}
				});
				Looper.loop();
				Looper looper = Looper.myLooper();
				if (looper != null)
					looper.quit(); 
			}
		});
		thread.start();
	}

	private void signInFinishedOnMain_thread(final boolean authentified, final boolean reachable)
	{
		final Activity	activity = getActivity();
		if (activity == null) return;
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (logInStateTextEdit != null)
				{
					logInStateTextEdit.setVisibility(View.VISIBLE);
					// On a failed sign-in, the message blames the email or password when MSB is
					// reachable, and reports the connection failure otherwise.
					if (!authentified)
						logInStateTextEdit.setText(activity.getString(reachable ? R.string.WrongEmailOrPassword : R.string.CannotConnectToMySongBook));
					else
						logInStateTextEdit.setText(activity.getString(R.string.SuccessfullyLoggedIn));
					// Opaque white on success and opaque red on failure, as ARGB values.
					logInStateTextEdit.setTextColor(authentified ? 0xFFFFFFFF : 0xFFFF0000);
				}
				if (authentified)
					listener.onMSBSignInFinished();
				if (signInProgress != null)
				{
					signInProgress.dismiss();
					signInProgress = null;
				}
				// Runs on every outcome, so the inputs are usable again for another attempt.
				enableInterface();
			}
		});
	}

	private void enableInterface()
	{
		signInButton.setEnabled(true);
		emailTextEdit.setEnabled(true);
		pwdTextEdit.setEnabled(true);
	}

	private void disableInterface()
	{
		signInButton.setEnabled(false);
		emailTextEdit.setEnabled(false);
		pwdTextEdit.setEnabled(false);
	}
	
}
