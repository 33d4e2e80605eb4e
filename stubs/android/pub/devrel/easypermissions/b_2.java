package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Stand-in for EasyPermissions' permission helper (name as left by a shrinker): checks and asks
 * the platform through the support library.
 */
public final class b_2 {
	private b_2() {
	}

	/** Says whether every one of the permissions is granted. */
	public static boolean a(Context context, String... perms) {
		for (String perm : perms) {
			if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/** Asks for the permissions with the given request code. */
	public static void a(Activity activity, int requestCode, String... perms) {
		ActivityCompat.requestPermissions(activity, perms, requestCode);
	}
}
