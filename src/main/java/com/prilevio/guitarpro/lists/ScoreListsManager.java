package com.prilevio.guitarpro.lists;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.prilevio.guitarpro.FilesPresenterFragment;
import com.prilevio.guitarpro.ListPresenterFragment;
import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.application.GPApplication;
import com.prilevio.guitarpro.application.GPSearchManager;
import com.prilevio.guitarpro.fragments.ScorePreviewFragment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Manages which list fragment is displayed, according to which tab is selected.
 */
public class ScoreListsManager implements ListPresenterFragment.OnPresenterStateChangeListener
{
	private FragmentActivity		activity;
	/**
	 * Keyed by tag; calling addList again with the same tag replaces the entry, and its next
	 * selection takes back the fragment added under that tag.
	 */
	private HashMap<String, ScoreListInfo>	scoreListInfo = new HashMap<String, ScoreListInfo> ();
	private ScoreListInfo			backScoreListInfo = null;	// previously selected list
	private	GPSearchManager		searchManager = null;
	
	/*
	 * Constructor
	 */
	public ScoreListsManager(FragmentActivity activity)
	{
		super();
		this.activity = activity;
	}
	
	public void setSearchManager(GPSearchManager searchManager)
	{
		this.searchManager = searchManager;
	}
	
	@Nullable public GPSearchManager searchManager()
	{
		return searchManager;
	}

	/**
	 * Build a bundle object, containing the presentation type
	 * @param tag presentation type
	 * @return the bundle holding the presentation type
	 */
	private Bundle buildBundle(String tag)
	{
		Bundle	b = new Bundle();
		
		// The fragment receives its own tag under this key.
		b.putString("PresentationType", tag);
		
		return b;
	}
	
	public void addList(String tag, Class<?> clss)
	{
		scoreListInfo.put(tag, new ScoreListInfo(tag, clss, buildBundle(tag)));
	}
	
	/**
	 * Selects (and recreate if necessary) the list
	 * 
	 * @param tag tag name of the list
	 */
	public void selectScoreList(String tag)
	{
		// The previous list is detached in its own transaction before the tag is checked, so an
		// unknown tag leaves no list attached.
		unSelectScoreList();
		if (activity == null) return;
		ScoreListInfo	newList = scoreListInfo.get(tag);
		if (newList == null)
			return;

		if (searchManager != null)
		{
			// The search is reset and the list being left is refreshed with null before the new
			// one is shown.
			searchManager.reset();
			if (backScoreListInfo != null)
			{
				Fragment fragment = backScoreListInfo.getFragment();
				if (fragment != null && fragment instanceof ListPresenterFragment)
					((ListPresenterFragment) fragment).refresh(null);
			}
		}

		FragmentTransaction fragmentTransaction =
				activity.getSupportFragmentManager().beginTransaction();
		Fragment fragment = newList.getFragment();
		// The first selection creates the fragment and adds it under its tag; later selections,
		// and the first one after the activity was recreated, reattach the instance held or
		// restored under that tag, so its state is kept.
		if (fragment == null)
			fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
		if (fragment == null)
		{
			fragment = Fragment.instantiate(
					activity,
					newList.getClss().getName(),
					newList.getArgs());
			if (fragment instanceof ListPresenterFragment)
				((ListPresenterFragment) fragment).setOnPresenterStateChangeListener(this);
			fragmentTransaction.add(R.id.tabContentv11, fragment, tag);
		}
		else
			fragmentTransaction.attach(fragment);
		fragmentTransaction.commit();
		// Stored after commit so that the next unSelectScoreList detaches this same instance.
		newList.setFragment(fragment);

		backScoreListInfo = newList;

		// Inform the preview fragment of the change
		ScorePreviewFragment scorePreviewFragment = ScorePreviewFragment.getInstance();
		if (scorePreviewFragment != null)	// may be invisible so not created
		{
			// The notepad flag is set even when no preview is shown.
			ScorePreviewFragment.isNotePadPreview = tag.equals("notepad");
			if (ScorePreviewFragment.previewIsShown)
				scorePreviewFragment.clearPreview(true);
		}

		// Pop up any folder view to get back to the initial list
		for (Map.Entry<String, ScoreListInfo> entry : scoreListInfo.entrySet())
		{
			// Every list, not only the selected one, pops back to its first presenter.
			fragment = entry.getValue().getFragment();
			if (fragment != null && fragment instanceof ListPresenterFragment)
				((ListPresenterFragment) fragment).popPresenter();
		}
		updateSearchMenuItemVisibility();
	}
	
	/**
	 * Detach the currently selected list
	 */
	private void unSelectScoreList()
	{
		if (backScoreListInfo == null || activity == null)
			return;
		Fragment fragment = backScoreListInfo.getFragment();
		if (fragment != null)
		{
			FragmentTransaction fragmentTransaction =
					activity.getSupportFragmentManager().beginTransaction();

			fragmentTransaction.detach(fragment);
			fragmentTransaction.commit();
		}
		
	}
	
	/**
	 * 1) Pop up any presenter in the current fragment
	 * 2) Pop up the fragment (folder browser like)
	 * Called from main or fragment activities, to check if they should dismiss optional views
	 * 
	 * @return true if either a serie of presented list views was found, a folder browser like was found (after none found in first case).
	 * Return false otherwise
	 */
	public boolean dismissTabContent()
	{
		// With nothing selected there is nothing to dismiss.
		if (scoreListInfo.size() <= 0 || backScoreListInfo == null)
			return false;
		
		Fragment fragment = backScoreListInfo.getFragment();
		// Exact class comparison: a subclass of either fragment falls through and returns false.
		if (fragment.getClass() == ListPresenterFragment.class)
			return ((ListPresenterFragment) fragment).popPresenter();
		else if (fragment.getClass() == FilesPresenterFragment.class)
		{
			FilesPresenterFragment	actualFragment = (FilesPresenterFragment) fragment;
			// Moves one folder up; at the root, or when the path has no parent, nothing changes
			// and false is returned.
			File	file = (new File(actualFragment.getPath())).getParentFile();
			if (file != null && !actualFragment.isRoot())
			{
				actualFragment.setPath(file.getAbsolutePath());
				return true;
			}
			else
				return false;
		}
		return false;
	}
	/**
	 *     
	 * @return Last selected tab item, or null if none selected   
	 */
	@Nullable public ScoreListInfo lastScoreListInfo()
	{
		return backScoreListInfo;
	}

	/**
	 * Called by a ListPresenterFragment instance when pushing a view.
	 * @param fragment the calling fragment
	 */
	@Override
	public void onPushPresenter(ListPresenterFragment fragment)
	{
		// The search state is saved on each push and restored on the matching pop.
		if (searchManager != null)
			searchManager.save();
	}
	
	/**
	 * Called by a ListPresenterFragment instance when popping a view.
	 * @param fragment the calling fragment
	 */
	@Override
	public void onPopPresenter(ListPresenterFragment fragment)
	{
		if (searchManager != null)
			searchManager.restore();
	}

	@Override
	public void onClickItemPresenter(ListPresenterFragment fragment)
	{
		if (searchManager != null)
			searchManager.clearFocus();
	}
	
	/**
	 * Called to update the search button's visibility. Hidden for the files list,
	 * or for the MSB list while it has not been fetched yet
	 */
	public void updateSearchMenuItemVisibility()
	{
		if (searchManager == null || backScoreListInfo == null) return;
		
		String	tag = backScoreListInfo.getTag();
		// Hidden for the files list; the msb list shows search only once its loader reports the
		// list fetched.
		if (tag.equals("files") || (tag.equals("msb") && !GPApplication.sharedInstance().getMsbLoader().isListFetched()))
			searchManager.hideSearchMenuItem();
		else
			searchManager.showSearchMenuItem();
	}
  
}
