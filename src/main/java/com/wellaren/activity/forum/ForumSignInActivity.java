/*
 * Sends the typed user name and password to the forum from a background task. On success it stores
 * them for the module's account, returns OK and closes; on failure it shows the forum's error in a
 * toast and keeps the form open. Subclasses override only submit, which picks the request, so one
 * form serves each way of starting a session.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.learn.chinese.daily.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.ForumDataStore;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.util.BackgroundTask;

/**
 * Signs in to the forum of the module in ARG_MODULE_ID. The credentials that work are stored and
 * the result is OK; otherwise the forum's message shows.
 */
public class ForumSignInActivity extends AppCompatActivity {
	protected ApplicationContext app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_sign_in);
		app = (ApplicationContext) getApplicationContext();
		final long moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
		final EditText userName = (EditText) findViewById(R.id.user_name);
		final EditText password = (EditText) findViewById(R.id.password);
		Button submit = (Button) findViewById(R.id.submit);
		// The button reads as the activity's title, so one layout serves each subclass under its
		// own label.
		submit.setText(getTitle());
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String user = userName.getText().toString();
				final String pass = password.getText().toString();
				new BackgroundTask() {
					private ForumAccount account;

					@Override
					protected Object doInBackground() {
						// getAccount also makes this module the forum's current one, which signIn
						// and signUp post to, so it has to run before submit.
						account = app.forumDataStore.getAccount(moduleId);
						return submit(user, pass);
					}

					@Override
					protected void onPostExecute(Object result) {
						ForumDataStore.Result<?> output = (ForumDataStore.Result<?>) result;
						// Credentials are saved only once the forum accepted them; account was set
						// in doInBackground, which has finished before this runs.
						if (output.success) {
							app.credentialStore.setUserName(account, user);
							app.credentialStore.setPassword(account, pass);
							setResult(RESULT_OK);
							finish();
						} else {
							Toast.makeText(ForumSignInActivity.this, output.errorMessage, Toast.LENGTH_LONG).show();
						}
					}
				}.execute();
			}
		});
	}

	protected ForumDataStore.Result<?> submit(String userName, String password) {
		return app.forumDataStore.signIn(userName, password);
	}
}
