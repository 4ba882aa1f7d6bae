package ru.drarafen.ds_caller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecondActivityTest {

	@Test
	public void launcherShowsAppInfoInAssetFont() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("ru.drarafen.ds_caller");
		Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

		assertShown(activity, R.id.tv_appName, "DS Caller");
		assertShown(activity, R.id.tv_appInfo, "Экран входящего звонка с именем и фото абонента");
		assertShown(activity, R.id.tv_appVer, "1.0 (17.12.2026)");
		assertShown(activity, R.id.tv_appAuthor, "drarafen");
	}

	private static void assertShown(Activity activity, int id, String text) {
		TextView view = (TextView)activity.findViewById(id);
		assertEquals(text, view.getText().toString());
		assertEquals("fonts/champagne-limousines.ttf", shadowOf(view.getTypeface()).getFontDescription().getFamilyName());
	}
}
