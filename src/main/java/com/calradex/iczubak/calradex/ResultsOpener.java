/*
 * Shows a set of web pages as tabs in a swipe-blocked pager. onCreate reads a JSON-like string
 * (extra "a") and a side code (extra "s") from the intent. It pulls out URLs stored under keys
 * such as "L1" or "R2" and a query under "q" with regexes, then adds one WebFragment per URL. The
 * pager, search box and menu listeners are all given this activity. The back key walks the
 * selected page's WebView history before leaving, and the autosearch menu item puts the extracted
 * query into the search box.
 */
package com.calradex.iczubak.calradex;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ui.FocusListener;

import search.QueryListener;

import app.web.PageChangeListener;
import app.web.WebFragment;
import app.WebPagerAdapter;

public class ResultsOpener extends AppCompatActivity
{
	public Fragment selectedFragment;
	public String linksJson;
	public String sides;
	public String searchQuery = "";
	public SearchView searchView;
	/**
	 * Built at field initialisation, before onCreate. fragments and titles are filled in step, so
	 * entry i of each describes the same tab.
	 */
	public final WebPagerAdapter pagerAdapter = new WebPagerAdapter(getSupportFragmentManager());
	public final PageChangeListener pageChangeListener = new PageChangeListener(this);
	public final QueryListener queryListener = new QueryListener(this);
	public final FocusListener focusListener = new FocusListener(this, 1);

	@Override
	public final void onBackPressed()
	{
		// Stays null when no URL was found, so back goes straight to the default behaviour.
		if (selectedFragment != null)
		{
			WebView webView =  selectedFragment.getView().findViewById(R.id.webview);
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
				return;
			}
		}
		super.onBackPressed();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_results_opener);
		setSupportActionBar( findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		CustomViewPager viewPager = findViewById(R.id.container);
		viewPager.addOnPageChangeListener(pageChangeListener);
		linksJson = getIntent().getStringExtra("a");
		sides = getIntent().getStringExtra("s");
		if (sides != null)
		{
			String sidesString = sides;
			// For example, "LR" gives BOTH and "L" gives LEFT; any other value, including "R",
			// gives RIGHT.
			sidesString = sidesString.equals("LR") ? "BOTH" : sidesString.equals("L") ? "LEFT" : "RIGHT";
			getSupportActionBar().setSubtitle(sidesString);
		} else
		{
			getSupportActionBar().setSubtitle("??");
		}

		Pattern urlPatternL = Pattern.compile("\"L\\d+\":\"(.*?)\"");
		Pattern urlPatternR = Pattern.compile("\"R\\d+\":\"(.*?)\"");
		Pattern queryPattern = Pattern.compile("\"q\":\"(.*?)\"");
		WebPagerAdapter pagerAdapter = this.pagerAdapter;
		if (linksJson != null && sides != null)
		{
			Matcher matcherL = urlPatternL.matcher(linksJson);
			Matcher matcherR = urlPatternR.matcher(linksJson);
			Matcher matcherQ = queryPattern.matcher(linksJson);
			if (sides.contains("L"))
			{
				// Tabs are numbered by match order, not by the digits in the key. If "L7" is the
				// first match, its tab is titled L1.
				int index = 1;
				while (matcherL.find())
				{
					String url = matcherL.group(1);
					Bundle bundle = new Bundle();
					bundle.putString("URL", url);
					Fragment fragment = new WebFragment();
					fragment.setArguments(bundle);
					String title = "L" + index;
					pagerAdapter.fragments.add(fragment);
					pagerAdapter.titles.add(title);
					index++;
				}
			}
			// For "LR" both blocks run, so every left tab comes before every right tab.
			if (sides.contains("R"))
			{
				int index = 1;
				while (matcherR.find())
				{
					String url = matcherR.group(1);
					Bundle bundle = new Bundle();
					bundle.putString("URL", url);
					Fragment fragment = new WebFragment();
					fragment.setArguments(bundle);
					String title = "R" + index;
					pagerAdapter.fragments.add(fragment);
					pagerAdapter.titles.add(title);
					index++;
				}
			}
			// Only the first "q" match is used. Without one, searchQuery stays empty and
			// autosearch just focuses the box.
			if (matcherQ.find())
			{
				searchQuery = matcherQ.group(1);
			}
		}
		// Set only after the lists are filled. When either extra is missing the adapter stays
		// empty and no tabs appear.
		viewPager.setAdapter(pagerAdapter);
		TabLayout tabLayout = findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);
		if (pagerAdapter.fragments.size() > 0)
		{
			selectedFragment = (Fragment) pagerAdapter.fragments.get(0);
		}
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_results_opener, menu);
		SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
		this.searchView = searchView;
		if (searchView != null)
		{
			searchView.setOnQueryTextListener(queryListener);
			searchView.setOnQueryTextFocusChangeListener(focusListener);
			searchView.setSubmitButtonEnabled(true);
			searchView.setIconifiedByDefault(true);
		}

		return true;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		// searchView exists only after onCreateOptionsMenu has run and found an action view, so
		// the item does nothing before then.
		if (item != null && item.getItemId() == R.id.action_autosearch && searchView != null)
		{
			searchView.setIconified(false);
			SearchView search = searchView;
			String query = searchQuery;

			// The submit step runs only for a non-empty query, so an empty one just fills and
			// focuses the box.
			search.setQuery(query, !TextUtils.isEmpty(query));
		}

		return super.onOptionsItemSelected(item);
	}

}
