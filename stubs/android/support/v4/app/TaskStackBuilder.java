// Stand-in for support-v4's TaskStackBuilder, shadowing r7's (which lacks create and
// addNextIntentWithParentStack): parents come from NavUtils (the manifest's parent activity).
package android.support.v4.app;

import java.util.ArrayList;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;

public class TaskStackBuilder {

	private final ArrayList<Intent> mIntents = new ArrayList<Intent>();
	private final Context mSourceContext;

	private TaskStackBuilder(Context context) {
		mSourceContext = context;
	}

	public static TaskStackBuilder create(Context context) {
		return new TaskStackBuilder(context);
	}

	// Adds the parents of the intent's activity (root first), then the intent itself.
	public TaskStackBuilder addNextIntentWithParentStack(Intent nextIntent) {
		int insertAt = mIntents.size();
		try {
			Intent parent = NavUtils.getParentActivityIntent(mSourceContext, nextIntent.getComponent());
			while (parent != null) {
				mIntents.add(insertAt, parent);
				parent = NavUtils.getParentActivityIntent(mSourceContext, parent.getComponent());
			}
		} catch (NameNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
		mIntents.add(nextIntent);
		return this;
	}

	public void startActivities() {
		// With no intent added, intents[0] throws ArrayIndexOutOfBoundsException; support-v4
		// throws IllegalStateException instead.
		Intent[] intents = mIntents.toArray(new Intent[mIntents.size()]);
		intents[0] = new Intent(intents[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
		mSourceContext.startActivities(intents);
	}
}
