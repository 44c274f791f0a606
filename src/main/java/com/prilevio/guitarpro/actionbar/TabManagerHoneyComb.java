/*
 * Switches fragments in one container view as ActionBar tabs are selected, keeping a TabInfo per
 * tag with class, arguments and created fragment. addTab builds a tab, detaches any fragment
 * already held under its tag, and selects the tab only if its tag matches "lastTabTag" saved in
 * the "Settings" preferences, which defaults to "titles". The action bar then calls
 * onTabUnselected, which detaches the old fragment, and onTabSelected, which attaches or creates
 * the new one and records it as mLastTab for dismissTabContent. Each selection also updates the
 * shared ScorePreviewFragment state and calls ListPresenterFragment.popAllActivitiesToRoot.
 */
package com.prilevio.guitarpro.actionbar;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.prilevio.guitarpro.FilesPresenterFragment;
import com.prilevio.guitarpro.ListPresenterFragment;
import com.prilevio.guitarpro.fragments.ScorePreviewFragment;

import java.io.File;
import java.util.HashMap;

/**
 * The NewApi suppression covers the framework ActionBar calls, which need a newer API level than
 * the support-library fragment code.
 */
@SuppressLint("NewApi")
public class TabManagerHoneyComb<T extends Fragment> implements ActionBar.TabListener
{
	/**
	 * Filled in addTab before bar.addTab, so a tab that is selected as it is added already has its
	 * entry.
	 */
	private HashMap<String, TabManagerHelper.TabInfo> mTabs = new HashMap<String, TabManagerHelper.TabInfo>();
    private TabManagerHelper.TabInfo mLastTab;
    
    private final int mContainerId;
    private final FragmentActivity mActivity;

    public TabManagerHoneyComb(FragmentActivity activity, int resourceID)
    {
    	this.mActivity = activity;
    	this.mContainerId = resourceID;
    }
    
    public TabManagerHelper.TabInfo getTabInfo() {
		return mLastTab;
	}
	
	public HashMap<String, TabManagerHelper.TabInfo> getTabs() {
		return mTabs;
	}
	
    public void addTab(String tag, int title, Class<?> clss, Bundle args) 
    {
    	// Without an action bar nothing is registered, so the tag never appears in mTabs.
    	if( mActivity != null && mActivity.getActionBar() != null )
		{
	    	ActionBar bar = mActivity.getActionBar();
	    	
	    	ActionBar.Tab tab = bar.newTab();
	    	tab.setTabListener(this);
	    	tab.setTag(tag);
	    	tab.setText(title);
	    	
	        TabManagerHelper.TabInfo info = new TabManagerHelper.TabInfo(tag, clss, args);
	
	        // Check to see if we already have a fragment for this tab, probably
	        // from a previously saved state.  If so, deactivate it, because our 
	        // initial state is that a tab isn't shown.
	        
	        Fragment f = mActivity.getSupportFragmentManager().findFragmentByTag(tag);
	        // Keeping the found fragment lets onTabSelected reattach it instead of adding a second
	        // one under the same tag.
	        info.setFragment(f);
	        if (f != null && !f.isDetached()) 
	        {
	            FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
	            ft.detach(f);
	            ft.commit();
	        }
	        
	        this.mTabs.put(tag, info);
	        // if true will be selected
	        boolean isTabSelected = false;
	        // The match ignores case, so a saved "Titles" still selects the "titles" tab; with
	        // nothing saved, the "titles" tab is the one selected.
	        SharedPreferences prefs = mActivity.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        	String lastTab = prefs.getString("lastTabTag", "titles");
        	if( tag.equalsIgnoreCase(lastTab) == true )
        		isTabSelected = true;
	        
	        // Passing true selects the tab as it is added, which calls onTabSelected, so the map
	        // entry above must already exist.
	        bar.addTab(tab, isTabSelected);
		}
    }
    
	/**
	 * Steps back inside the current tab: a list tab pops one presenter, and a files tab moves to
	 * its parent folder, for example "/sdcard/tabs" to "/sdcard". Returns true only when a step
	 * happened, so "/" with no parent returns false.
	 */
	public boolean dismissTabContent()
	{
		boolean success = false;

		if (mTabs.size() > 0)
		{
			Fragment selectedFragment = null;
			selectedFragment = mLastTab.getFragment();

			if (selectedFragment.getClass() == ListPresenterFragment.class)
			{
				ListPresenterFragment lpf = (ListPresenterFragment)selectedFragment;
				success = lpf.popPresenter();
			}
			else if (selectedFragment.getClass() == FilesPresenterFragment.class)
			{
				FilesPresenterFragment fpf = (FilesPresenterFragment)selectedFragment;
				//get current dir path and find parent
				File currentDir = new File(fpf.getPath());
				File parentDir = currentDir.getParentFile();
				if( parentDir != null )
				{
					fpf.setPath(parentDir.getAbsolutePath());
					success = true;
				}
			}
		}

		return success;
	}

	/**
	 * Reselecting changes nothing, so the fragment, the preview and the presenter state stay as
	 * they are.
	 */
	@Override
	public void onTabReselected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
		// The framework transaction passed in is not used; the fragments are support-library
		// fragments, so changes go through a support transaction.
		FragmentTransaction support_ft = this.mActivity.getSupportFragmentManager().beginTransaction();
		
		// getTag returns Object; the lookup works because addTab used the same string as both the
		// tab tag and the map key.
		TabManagerHelper.TabInfo newTab = this.mTabs.get(tab.getTag());

        Fragment fragment = newTab.getFragment();
        if (fragment == null) 
        {
            fragment = Fragment.instantiate(this.mActivity,
                    newTab.getClss().getName(), newTab.getArgs());
            support_ft.add(mContainerId, fragment,(String)tab.getTag());
        } 
        else 
        {
            support_ft.attach(fragment);
        }
        
        support_ft.commit();
        // Runs the add or attach now instead of on a later pass of the main loop.
        this.mActivity.getSupportFragmentManager().executePendingTransactions();
		
        newTab.setFragment(fragment);
        mLastTab = newTab;
        
        // Only the "notepads" tag sets this static flag; every other tag clears it.
        if( tab.getTag().equals("notepads") == true )
        {
        	ScorePreviewFragment.isNotePadPreview = true;
        }else{
        	ScorePreviewFragment.isNotePadPreview = false;
        }
        
        ScorePreviewFragment spf = ScorePreviewFragment.getInstance();
		// test for score preview 
		if( spf != null )
		{
			// test for preview
			if( ScorePreviewFragment.previewIsShown == true && spf != null )
			{
				spf.clearPreview(true);
			}
		}
		
        ListPresenterFragment.popAllActivitiesToRoot();
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
		// Detaching rather than removing keeps the fragment and its state for the next attach in
		// onTabSelected.
		TabManagerHelper.TabInfo oldTab = this.mTabs.get(tab.getTag());

		if (oldTab != null) 
		{
			Fragment currentFragment = oldTab.getFragment(); 
	        if (currentFragment != null) {
	        	FragmentTransaction support_ft = this.mActivity.getSupportFragmentManager().beginTransaction();
	            support_ft.detach(currentFragment);
	            support_ft.commit();
	        }
	    }
	}
}
