/*
 * Fetches one forum page off the main thread and shows its lines in a full-screen list, or the
 * forum's error in a toast. Subclasses choose the page through getPath, which runs on the main
 * thread during onCreate, before the task starts, so it may also set the title.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.data.ForumDataStore;
import com.wellaren.util.BackgroundTask;

import java.util.List;

/** A plain list of what the forum of the module in ARG_MODULE_ID returns for one of its pages. */
public abstract class ForumListActivity extends AppCompatActivity {
	private ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		list = new ListView(this);
		setContentView(list);
		final ApplicationContext app = (ApplicationContext) getApplicationContext();
		final long moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
		final String path = getPath();
		new BackgroundTask() {
			@Override
			protected Object doInBackground() {
				return app.forumDataStore.getList(moduleId, path);
			}

			@Override
			protected void onPostExecute(Object result) {
				// The cast holds because doInBackground returns getList's result; on failure data
				// stays null, so only errorMessage is read.
				ForumDataStore.Result<List<String>> output = (ForumDataStore.Result<List<String>>) result;
				if (output.success) {
					list.setAdapter(new ArrayAdapter<String>(ForumListActivity.this,
							android.R.layout.simple_list_item_1, output.data));
				} else {
					Toast.makeText(ForumListActivity.this, output.errorMessage, Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
	}

	/** The forum's page, with its query. */
	protected abstract String getPath();
}
