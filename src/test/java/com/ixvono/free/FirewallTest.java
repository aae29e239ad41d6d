/*
 * Drives the firewall screen, opened from Main, and checks both its rows and the rules that the
 * iptables script under stubs/bin holds afterwards. Each test starts from an empty rules file in
 * IPTABLES_STATE_DIR and two installed apps: Alpha with uid 10100 and Beta with 10101, which the
 * rules name as app_100 and app_101. openWall waits for the list's background load. tap and the
 * bottom-bar clicks idle the main looper, so posted work runs before the asserts. iptables() runs
 * the script with -S and returns what it prints.
 */
package com.ixvono.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.ixvono.free.views.WallRemindView;

import unnamed.FirewallRules;

/**
 * The firewall tab, through the root shell and iptables stand-ins in stubs/bin.
 */
@RunWith(RobolectricTestRunner.class)
public class FirewallTest {
	/**
	 * Beta's (app_101) mobile-blocking rule: some tests write it into the rules file, and others
	 * look for it in the script's output.
	 */
	private static final String BETA_3G = "-A droidwall-3g -m owner --uid-owner app_101 -j droidwall-reject";

	private Application app;
	private File rules;

	@Before
	public void setUp() throws Exception {
		// The script keeps its state under this directory, so deleting the rules file gives each
		// test an empty firewall.
		File dir = new File(System.getenv("IPTABLES_STATE_DIR"));
		rules = new File(dir, "rules");
		dir.mkdirs();
		rules.delete();
		app = TestHost.start();
		install("com.example.alpha", "Alpha", 10100);
		install("com.example.beta", "Beta", 10101);
	}

	@Test
	public void listLoadsBlockedFirstFromTheRulesAndTheBarNavigates() throws Exception {
		// a rule whose name carries no app number is passed over
		Files.write(rules.toPath(), ("-P OUTPUT ACCEPT\n-N droidwall-3g\n-N droidwall-reject\n"
				+ BETA_3G + "\n-A droidwall-3g -m owner --uid-owner app_ -j droidwall-reject\n").getBytes());
		// The firewall is marked on before the screen opens, so the seeded rules are what it
		// starts from.
		FirewallRules.setEnabled(app, true);
		QWallActivity wall = openWall();

		// Beta comes first although Alpha precedes it by name, because it is the only blocked app;
		// only its mobile column is set.
		assertEquals("Beta", wall.appItems[0].names[0]);
		assertTrue(wall.appItems[0].mobileBlocked);
		assertFalse(wall.appItems[0].wifiBlocked);
		assertTrue(row(wall, "Beta").mobileBox.isChecked());
		assertFalse(row(wall, "Alpha").mobileBox.isChecked());

		// The bottom-bar view tagged 7897 starts MoreActivity and finishes this screen.
		wall.bottomBar.findViewWithTag(Integer.valueOf(7897)).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(MoreActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(wall.isFinishing());
		// The seeded file had no OUTPUT jump, so finding one shows that leaving re-applied the
		// rules with the firewall on, and Beta's block survived.
		assertTrue(iptables().contains("-A OUTPUT -j droidwall\n"));
		assertTrue(iptables().contains(BETA_3G));
	}

	@Test
	public void switchingOnAppliesTheRules() throws Exception {
		QWallActivity wall = openWall();
		// The switch's private mode field reads 2 while the firewall is off and 3 once it is on,
		// as these asserts pair them.
		assertEquals(2, switchMode(wall));
		tap(wall.firewallSwitch);

		assertTrue(FirewallRules.isEnabled(app));
		assertTrue(iptables().contains("-A OUTPUT -j droidwall\n"));
		assertEquals(3, switchMode(wall));
		// With no app blocked, both network icons show their all-open drawables.
		assertEquals(R.drawable.wall_3g_all_open, icon(wall, "gprsIcon"));
		assertEquals(R.drawable.wall_wifi_all_open, icon(wall, "wifiIcon"));
		assertEquals(app.getString(R.string.rules_applied), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFailureToSwitchOnShowsItsDialogAndLeavesTheFirewallOff() throws Exception {
		QWallActivity wall = openWall();
		// the stand-in can't keep its state in a directory: iptables fails
		rules.delete();
		rules.mkdir();
		tap(wall.firewallSwitch);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.wall_dialog_message_t3), shadowOf(dialog).getMessage());
		// The failed apply leaves the stored flag off and puts the switch back in mode 2.
		assertFalse(FirewallRules.isEnabled(app));
		assertEquals(2, switchMode(wall));
	}

	@Test
	public void switchingOffAsksThenClearsTheRules() throws Exception {
		QWallActivity wall = openWall();
		tap(wall.firewallSwitch);
		// The second tap only asks for confirmation: the firewall stays on until the positive
		// button is pressed.
		tap(wall.firewallSwitch);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.wall_off_message), shadowOf(confirm).getMessage());
		assertTrue(FirewallRules.isEnabled(app));
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		assertFalse(FirewallRules.isEnabled(app));
		// Clearing removes every line that mentions droidwall, the chains and the OUTPUT jump as
		// well as the app rules.
		assertFalse(iptables().contains("droidwall"));
		assertEquals(2, switchMode(wall));
		// Once off, the icons show the little-close drawables instead of the all-open ones.
		assertEquals(R.drawable.wall_3g_little_close, icon(wall, "gprsIcon"));
		assertEquals(R.drawable.wall_wifi_little_close, icon(wall, "wifiIcon"));
	}

	@Test
	public void blockingAndAllowingAppsIsAppliedOnLeaving() throws Exception {
		Files.write(rules.toPath(), ("-P OUTPUT ACCEPT\n-N droidwall-3g\n-N droidwall-reject\n"
				+ BETA_3G + "\n").getBytes());
		FirewallRules.setEnabled(app, true);
		QWallActivity wall = openWall();
		// Alpha gets a mobile block, Beta's mobile block is lifted and Beta gets a wifi block; the
		// rules are checked only after the screen is left.
		row(wall, "Alpha").mobileBox.performClick();
		row(wall, "Beta").mobileBox.performClick();
		row(wall, "Beta").wifiBox.performClick();

		// The bottom-bar view tagged 7890 leaves the screen, and leaving applies the edited rows.
		wall.bottomBar.findViewWithTag(Integer.valueOf(7890)).performClick();
		ShadowLooper.idleMainLooper();
		String applied = iptables();
		assertTrue(applied.contains("-A droidwall-3g -m owner --uid-owner app_100 -j droidwall-reject"));
		assertTrue(applied.contains("-A droidwall-wifi -m owner --uid-owner app_101 -j droidwall-reject"));
		assertFalse(applied.contains(BETA_3G));
		// Alpha was blocked only on mobile, so no wifi rule may name app_100.
		assertFalse(applied.contains("-A droidwall-wifi -m owner --uid-owner app_100 "));
	}

	@Test
	public void dontRemindAgainIsStoredAndObeyed() throws Exception {
		QWallActivity wall = openWall();
		ViewGroup remind = (ViewGroup) wall.contentLayout.getChildAt(0);
		assertTrue(remind instanceof WallRemindView);
		((CheckBox) remind.getChildAt(1)).performClick();
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("wall_remind", true));
		remind.getChildAt(2).performClick();
		assertEquals(View.GONE, remind.getVisibility());

		// Reopened, the screen reads the stored flag and leaves the reminder out of its content.
		wall = openWall();
		assertFalse(wall.contentLayout.getChildAt(0) instanceof WallRemindView);
	}

	@Test
	public void savedRulesAreAppliedAtBootWhenTheFirewallIsOn() throws Exception {
		FirewallRules.setEnabled(app, true);
		QWallActivity wall = openWall();
		row(wall, "Alpha").wifiBox.performClick();
		wall.bottomBar.findViewWithTag(Integer.valueOf(7890)).performClick();
		ShadowLooper.idleMainLooper();
		// The rules file is wiped, so only the boot broadcast can bring the rules back.
		rules.delete();

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		// The boot work finishes after the broadcast returns, so the output is polled every 50 ms,
		// up to 100 times (5 s), until app_100 appears.
		for (int i = 0; i < 100 && !iptables().contains("app_100"); i++) {
			Thread.sleep(50);
		}
		assertTrue(iptables().contains("-A droidwall-wifi -m owner --uid-owner app_100 -j droidwall-reject"));
		assertTrue(iptables().contains("-A OUTPUT -j droidwall\n"));
	}

	private QWallActivity openWall() throws Exception {
		Activity main = TestHost.startActivity(new Intent(app, Main.class));
		// The view tagged 7998 in Main's window starts the firewall screen, which is then started
		// from the recorded intent.
		main.getWindow().getDecorView().findViewWithTag(Integer.valueOf(7998)).performClick();
		QWallActivity wall = (QWallActivity) TestHost.startActivity(
				shadowOf(app).getNextStartedActivity());
		// rulesLoaded flips when the background load ends; each round sleeps and then idles so the
		// load's posted result can land, for at most 5 s.
		for (int i = 0; i < 100 && !wall.rulesLoaded; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(wall.rulesLoaded);
		return wall;
	}

	private static int switchMode(QWallActivity wall) {
		return ReflectionHelpers.getField(wall.firewallSwitch, "mode");
	}

	private static int icon(QWallActivity wall, String field) {
		// The resource id the drawable was created from tells which icon is shown.
		Drawable icon = ReflectionHelpers.getField(wall.iconViews, field);
		return shadowOf(icon).getCreatedFromResId();
	}

	/** Presses the title's switch, then lets the handlers it posts to run. */
	private static void tap(View view) {
		// A touch toggles the switch inside its first hit rect; down and up at the rect's centre
		// make one tap.
		Rect r = ((Rect[]) ReflectionHelpers.getField(view, "hitRects"))[0];
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
				r.centerX(), r.centerY(), 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
				r.centerX(), r.centerY(), 0));
		ShadowLooper.idleMainLooper();
	}

	private QWallActivity.AppRow row(QWallActivity wall, String name) {
		// The app list is the content layout's last child; null comes back when no row's first
		// name matches.
		ViewGroup list = (ViewGroup) wall.contentLayout.getChildAt(wall.contentLayout.getChildCount() - 1);
		for (int i = 0; i < list.getChildCount(); i++) {
			QWallActivity.AppRow row = (QWallActivity.AppRow) list.getChildAt(i);
			if (row.entry.names[0].equals(name)) {
				return row;
			}
		}
		return null;
	}

	private void install(String packageName, String label, int uid) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.uid = uid;
		// Each package requests INTERNET with the grant flag set before it is added to the shadow
		// package manager.
		info.requestedPermissions = new String[] { Manifest.permission.INTERNET };
		info.requestedPermissionsFlags = new int[] { PackageInfo.REQUESTED_PERMISSION_GRANTED };
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** The rules as the iptables stand-in lists them. */
	private String iptables() throws Exception {
		// Runs the script with -S and reads all of its output before waitFor, so a full pipe
		// cannot stall the process, then returns the rule lines.
		Process p = new ProcessBuilder(new File("stubs/bin/iptables").getAbsolutePath(), "-S").start();
		String out = new String(p.getInputStream().readAllBytes());
		p.waitFor();
		return out;
	}
}
