/*
 * Lists the modules read from the database and, on a tap, replaces the content area with a web or
 * forum fragment pushed onto the back stack. The back stack then drives the screen: each change
 * calls showList, and Up simply acts as Back. Results from the account screens are passed on to
 * the fragment showing in the content area.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.learn.chinese.daily.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Module;
import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.web.WebFragment;

import java.util.List;

/** The launcher: lists the app's modules and shows the screen of the one tapped. */
public final class MainActivity extends AppCompatActivity {
	private ListView moduleList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// One list object backs both the adapter and the click handler, so a tapped position maps
		// straight to its module.
		final List<Module> modules = ((ApplicationContext) getApplicationContext()).dbManager.getModules();
		moduleList = (ListView) findViewById(R.id.modules);
		moduleList.setAdapter(new ArrayAdapter<Module>(this, android.R.layout.simple_list_item_1, modules));
		moduleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open(modules.get(position));
			}
		});
		// Back, Up and each new module screen change the stack, and this listener keeps the list
		// and the Up arrow in step with it.
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				showList();
			}
		});
		// After a restore with a module screen still on the stack, this keeps the list hidden
		// rather than showing it over the fragment.
		showList();
	}

	private void open(Module module) {
		Fragment fragment;
		Bundle args = new Bundle();
		// The two fragments read the module id under different argument keys; any other type
		// leaves the screen unchanged.
		if (module.getType().equals("Web")) {
			fragment = new WebFragment();
			args.putLong("ModuleId", module.getId());
		} else if (module.getType().equals("Forum")) {
			fragment = new ForumAccountFragment();
			args.putLong("ARG_MODULE_ID", module.getId());
		} else {
			return;
		}
		fragment.setArguments(args);
		// Back pops this entry and returns to the list; the back-stack listener then shows the
		// list again.
		getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).addToBackStack(null).commit();
	}

	/** The list shows while no module screen is open. */
	private void showList() {
		if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
			moduleList.setVisibility(View.VISIBLE);
			getSupportActionBar().setTitle(R.string.app_name);
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		} else {
			moduleList.setVisibility(View.GONE);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	/** Rebuilds the options menu, for a screen whose items changed. */
	public void refreshMenu() {
		supportInvalidateOptionsMenu();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** A sign-in (request 3) or sign-up (request 7) reloads the account screen, as its result 111. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are not passed on, and the fragment sees code 111 in place of the
		// request code.
		if ((requestCode == 3 || requestCode == 7) && resultCode == RESULT_OK) {
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
			if (fragment != null) {
				fragment.onActivityResult(111, resultCode, data);
			}
		}
	}
}
