/*
 * Switches fragments in one container view as the tabs of a TabHost change. Each tab tag maps to a
 * TabInfo holding the fragment class, its arguments and, once created, the fragment itself. addTab
 * registers a tab and detaches any fragment the fragment manager already holds under that tag.
 * onTabChanged detaches the previous tab's fragment, attaches or creates the new one and records
 * it as mLastTab, which dismissTabContent reads to step back inside the shown list or folder view.
 * Each change also updates the shared ScorePreviewFragment state and calls
 * ListPresenterFragment.popAllActivitiesToRoot.
 */
package com.prilevio.guitarpro.actionbar;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TabHost;

import com.prilevio.guitarpro.FilesPresenterFragment;
import com.prilevio.guitarpro.ListPresenterFragment;
import com.prilevio.guitarpro.fragments.ScorePreviewFragment;

import java.io.File;
import java.util.HashMap;

public class TabManagerGingerBread implements TabHost.OnTabChangeListener 
{
	private final FragmentActivity mActivity;
	private final TabHost mTabHost;
	private final int mContainerId;
	/**
	 * Keyed by tab tag; adding a second tab with the same tag replaces the earlier entry.
	 */
	private final HashMap<String, TabManagerHelper.TabInfo> mTabs = new HashMap<String, TabManagerHelper.TabInfo>();
	/**
	 * Tab whose fragment is currently shown; null until the first onTabChanged, and read by
	 * getTabInfo and dismissTabContent.
	 */
	private TabManagerHelper.TabInfo mLastTab;
	
	public TabManagerGingerBread(FragmentActivity activity, int containerId) 
	{
		mActivity = activity;
		// The activity's layout must already contain a TabHost with the framework tabhost id, so
		// this must be constructed after that layout is set.
		mTabHost = (TabHost) mActivity.findViewById(android.R.id.tabhost);
		mContainerId = containerId;
		// From here on, every tab change on the host is routed to onTabChanged.
		mTabHost.setOnTabChangedListener(this);
	}

	public TabManagerHelper.TabInfo getTabInfo() {
		return mLastTab;
	}
	
	public HashMap<String, TabManagerHelper.TabInfo> getTabs() {
		return mTabs;
	}
	
	public TabHost getTabHost() {
		return mTabHost;
	}
	
	/**
	 * Registers a tab by tag only; it adds nothing to the TabHost itself and leaves the TabInfo's
	 * fragment unset.
	 */
	public void addTab(String tag, Class<?> clss, Bundle args) {
		TabManagerHelper.TabInfo info = new TabManagerHelper.TabInfo(tag, clss, args);
		mTabs.put(tag, info);
		
		// Check to see if we already have a fragment for this tab, probably
		// from a previously saved state.  If so, deactivate it, because our 
		// initial state is that a tab isn't shown.
		
		Fragment curFrag = info.getFragment();
		// Lookup by tag finds a fragment left in the fragment manager by an earlier add under the
		// same tag.
		curFrag = mActivity.getSupportFragmentManager().findFragmentByTag(tag);
		if (curFrag != null && !curFrag.isDetached()) {
			FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
			ft.detach(curFrag);
			ft.commit();
		}
	}
	
	/**
	 * Steps back one level inside the current tab: a list tab pops one presenter, and a files tab
	 * moves up to its parent folder. Returns true only when such a step happened.
	 */
	public boolean dismissTabContent()
	{
		boolean success = false;
		
		if (mTabs.size() > 0)
		{
			Fragment selectedFragment = null;
			selectedFragment = mLastTab.getFragment();
			
			// Exact class comparison, so a subclass of either fragment matches neither branch and
			// success stays false.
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
				// For example, "/sdcard/tabs" gives "/sdcard", but "/" has no parent, so the path
				// is kept and success stays false.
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
	 * Main registration path: the dummy factory gives TabHost the per-tab content it requires,
	 * while the visible view is the fragment placed in mContainerId.
	 */
	public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
        tabSpec.setContent(new DummyTabFactory(mActivity));
        String tag = tabSpec.getTag();

        TabManagerHelper.TabInfo info = new TabManagerHelper.TabInfo(tag, clss, args);
        
        // Check to see if we already have a fragment for this tab, probably
        // from a previously saved state.  If so, deactivate it, because our 
        // initial state is that a tab isn't shown.
        Fragment curFrag = info.getFragment();
        curFrag = mActivity.getSupportFragmentManager().findFragmentByTag(tag);
        // Keeping the found fragment lets onTabChanged reattach it instead of adding a second
        // fragment under the same tag.
        info.setFragment(curFrag);
        if (curFrag != null && !curFrag.isDetached()) {
            FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
            ft.detach(curFrag);
            ft.commit();
        }
        
        mTabs.put(tag, info);
        // The map entry is stored first because TabHost selects its first tab during addTab, and
        // the onTabChanged call that follows must find the entry.
        mTabHost.addTab(tabSpec);
    }

    @Override
    public void onTabChanged(String tabId) {
    	// Null for an unregistered tabId; the old fragment is then detached and nothing is shown.
    	TabManagerHelper.TabInfo newTab = this.mTabs.get(tabId);
    	
    	// intercept the old layout ( mLastTab )
    	if( mLastTab != null )
    	{
    		// Any search still running in the outgoing list tab is cancelled before the switch.
    		Fragment fragment = mLastTab.getFragment();
    		//check fragment 
    		if( fragment.getClass() == ListPresenterFragment.class )
    		{
    			ListPresenterFragment lpf = (ListPresenterFragment)fragment;
        		//cancel any search
        		lpf.cancelAllSearches();
    		}
    	}
    	
    	// When the same tab is reported again, the transaction is skipped, so its fragment is not
    	// detached and reattached.
    	if( mLastTab != newTab )
    	{
	        FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
	        if (mLastTab != null) 
	        {
	        	Fragment lastFragment = mLastTab.getFragment(); 
	            if (lastFragment != null) 
	            {
	                ft.detach(lastFragment);
	            }
	        }
	        if (newTab != null) 
	        {
	        	Fragment newFragment = newTab.getFragment();
	            if (newFragment == null) 
	            {
	                // On the first visit the fragment is built from the stored class name and
	                // arguments, then added under the tab tag so a later findFragmentByTag can
	                // find it.
	                newFragment = Fragment.instantiate(mActivity,
	                        newTab.getClss().getName(), newTab.getArgs());
	                ft.add(mContainerId, newFragment, newTab.getTag());
	            } 
	            else 
	            {
	                ft.attach(newFragment);
	            }
	            newTab.setFragment(newFragment);
	        }
	
	        mLastTab = newTab;
	        ft.commit();
	        // Runs the committed swap now instead of on a later pass of the main loop.
	        mActivity.getSupportFragmentManager().executePendingTransactions();
    	}

    	// flag notepad preview if tag is notepad
        if( tabId.equals("notepads") == true ) {
        	// Only the "notepads" tag sets this static flag; every other tag clears it.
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
				// An open preview is cleared on every tab change.
				spf.clearPreview(true);
			}
		}
		
        ListPresenterFragment.popAllActivitiesToRoot();
    }
    /**
     * Gives each tab an empty zero-size view, since the real content is the fragment in the
     * container.
     */
    static class DummyTabFactory implements TabHost.TabContentFactory {
        private final Context mContext;

        public DummyTabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }
}
