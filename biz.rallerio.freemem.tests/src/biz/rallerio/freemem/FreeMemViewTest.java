/*
 * Drives the memory view inside a running workbench: each test opens it, changes preferences or
 * focus, and pumps the SWT event loop until the view reacts, or fails once five seconds pass.
 * Preferences are shared between tests, so after each test the view is hidden and every touched
 * key is set back to its default. Garbage collections are observed through JMX notifications, and
 * browser launches through a log file whose path comes from the BROWSER_LOG environment variable.
 */
package biz.rallerio.freemem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import javax.management.NotificationEmitter;
import javax.management.NotificationListener;
import javax.management.openmbean.CompositeData;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import biz.rallerio.plugin.common.MyPreferencesAction;
import biz.rallerio.plugin.common.PluginUtils;

public class FreeMemViewTest {
	/**
	 * Matches one amount as the view prints it, such as 12.3 M: whole digits, a dot, exactly one
	 * decimal, a space and M.
	 */
	static final String M = "\\d+\\.\\d M";
	IPreferenceStore prefs = FreeMemPlugin.getPlugin().getPreferenceStore();
	FreeMemView view;

	@Before
	public void showView() throws Exception {
		view = (FreeMemView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView("biz.rallerio.freemem.FreeMemView");
	}

	@After
	public void closeView() {
		view.getSite().getPage().hideView(view);
		resetPrefs();
	}

	static void resetPrefs() {
		IPreferenceStore prefs = FreeMemPlugin.getPlugin().getPreferenceStore();
		// These are the keys that this test class and the preference page test change; a key left
		// out here would carry its value into later tests.
		for (String key : new String[] { "PREF_VIEW_TITLE_IMAGE_WIDTH", "PREF_VIEW_USED_MEMORY_LINE",
				"PREF_VIEW_FREE_MEMORY_LINE", "PREF_GC_ON_FOCUS_LOSS", "PREF_AUTO_GC_DELAY" })
			prefs.setToDefault(key);
	}

	static boolean dispatchUntil(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		// Must run on the UI thread, since it pumps the current display. When no event is pending
		// it parks for 10 ms instead of spinning, and the final check lets a condition that turns
		// true right at the deadline still pass.
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			if (!Display.getCurrent().readAndDispatch()) LockSupport.parkNanos(10000000);
		return condition.getAsBoolean();
	}

	static void waitFor(BooleanSupplier condition) {
		assertTrue(dispatchUntil(condition, 5000));
	}

	void assertTitle(boolean used, boolean free, String pattern) {
		prefs.setValue("PREF_VIEW_USED_MEMORY_LINE", used);
		prefs.setValue("PREF_VIEW_FREE_MEMORY_LINE", free);
		// The view renews its tab about once a second, so the new title shows only after some
		// dispatching.
		waitFor(() -> view.getPartName().matches(pattern));
	}

	@Test
	public void tabTextShowsTheSelectedMemoryLines() {
		assertTitle(true, true, "Used: " + M + "  Free: " + M + "  Total: " + M);
		assertTitle(false, true, "\\d+\\.\\d of " + M + " free");
		assertTitle(true, false, "\\d+\\.\\d of " + M + " used");
		assertTitle(false, false, "Neither free nor used memory selected");
	}

	@Test
	public void tabImageIsAsWideAsTheWidthPreference() {
		prefs.setValue("PREF_VIEW_TITLE_IMAGE_WIDTH", 100);
		waitFor(() -> view.getTitleImage().getBounds().width == 100);
		prefs.setValue("PREF_VIEW_TITLE_IMAGE_WIDTH", 7);
		// The width 7 is only checked as different from 100, which shows that the image was
		// rebuilt after the change.
		waitFor(() -> view.getTitleImage().getBounds().width != 100);
	}

	/** Moves the focus from the workbench window to another one; tells whether a System.gc() ran. */
	boolean deactivateRunsGc(List<Object> causes) {
		Shell window = view.getSite().getShell();
		// Calling forceActive again on each pass lets the window become active even if one request
		// has no effect; without an active window, the deactivation below would not happen.
		waitFor(() -> {
			window.forceActive();
			return Display.getCurrent().getActiveShell() == window;
		});
		// Cleared only after activation, so collections that happened before this point are not
		// counted.
		causes.clear();
		Shell other = new Shell();
		// Opening another shell sends SWT.Deactivate to the workbench window, the event the view's
		// listener reacts to.
		other.open();
		waitFor(() -> Display.getCurrent().getActiveShell() == other);
		boolean gc = dispatchUntil(() -> causes.contains("System.gc()"), 1000);
		other.dispose();
		return gc;
	}

	@Test
	public void focusLossFreesMemoryAtMostOncePerDelay() throws Exception {
		// Notifications arrive on a JMX thread while the UI thread reads the list, hence a
		// copy-on-write list.
		List<Object> causes = new CopyOnWriteArrayList<>();
		// The gcCause entry names what triggered the collection; an explicit call reports
		// System.gc().
		NotificationListener listener = (n, h) -> causes.add(((CompositeData) n.getUserData()).get("gcCause"));
		for (GarbageCollectorMXBean bean : ManagementFactory.getGarbageCollectorMXBeans())
			((NotificationEmitter) bean).addNotificationListener(listener, null, null);
		// With a delay of 0, now minus the last run is always at least 0, so every focus loss
		// collects, even two in a row.
		prefs.setValue("PREF_AUTO_GC_DELAY", 0);
		assertTrue(deactivateRunsGc(causes));
		assertTrue(deactivateRunsGc(causes));
		prefs.setValue("PREF_GC_ON_FOCUS_LOSS", false);
		assertFalse(deactivateRunsGc(causes));
		prefs.setValue("PREF_GC_ON_FOCUS_LOSS", true);
		// Five minutes is 300000 ms; the last collection happened moments ago, well inside that
		// window, so this focus loss must not collect.
		prefs.setValue("PREF_AUTO_GC_DELAY", 5);
		assertFalse(deactivateRunsGc(causes));
		for (GarbageCollectorMXBean bean : ManagementFactory.getGarbageCollectorMXBeans())
			((NotificationEmitter) bean).removeNotificationListener(listener);
	}

	static List<String> texts(MenuManager menu) {
		// Separators and submenus carry no action text, so every item that is not an action item
		// shows as a dash.
		return Arrays.stream(menu.getItems()).map(i -> i instanceof ActionContributionItem
				? ((ActionContributionItem) i).getAction().getText() : "-").toList();
	}

	IContributionItem menuItem(int index) {
		// The view adds the support menu first and the preferences action second, so indexes 0 and
		// 1 select those.
		return view.getViewSite().getActionBars().getMenuManager().getItems()[index];
	}

	/** Asserts that the browser stand-in records the address, and only it, after open runs. */
	static void assertBrowserOpens(String url, Runnable open) throws Exception {
		Path log = Path.of(System.getenv("BROWSER_LOG"));
		// Deleting first keeps an entry from an earlier launch from passing the check.
		Files.deleteIfExists(log);
		open.run();
		waitFor(() -> {
			try {
				// Exact equality with one trailing newline requires that only this address was
				// recorded; a missing file counts as not yet written.
				return Files.readString(log).equals(url + "\n");
			} catch (Exception e) {
				return false;
			}
		});
	}

	@Test
	public void supportMenuEntriesOpenTheirAddresses() throws Exception {
		MenuManager support = (MenuManager) menuItem(0);
		assertEquals("Support this plugin", support.getMenuText());
		assertEquals(List.of("Rate it here", "Rate it here, too", "-"), texts(support).subList(0, 3));
		IContributionItem[] items = support.getItems();
		// Taken as the last item because the entries before it depend on the default locale.
		IAction donate = ((ActionContributionItem) items[items.length - 1]).getAction();
		assertEquals("Donate (PayPal)", donate.getText());
		assertBrowserOpens("http://www.freemem.example/donate", donate::run);
	}

	static List<String> shopAndDonate(Locale locale) {
		Locale.setDefault(locale);
		// Only the texts matter here; the sublist skips the two rate entries and the separator
		// after them.
		List<String> texts = texts(PluginUtils.createSupportMenu("a", "b", "c"));
		return texts.subList(3, texts.size());
	}

	@Test
	public void shopEntryOnlyForGermanyAndTheUnitedStates() {
		Locale locale = Locale.getDefault();
		try {
			assertEquals(List.of("Shop at Amazon DE", "-", "Donate (PayPal)"), shopAndDonate(Locale.GERMANY));
			assertEquals(List.of("Shop at Amazon US", "-", "Donate (PayPal)"), shopAndDonate(Locale.US));
			assertEquals(List.of("Donate (PayPal)"), shopAndDonate(Locale.FRANCE));
		} finally {
			// The default locale is global to the process, so it is restored even when an
			// assertion fails.
			Locale.setDefault(locale);
		}
	}

	@Test
	public void preferencesActionOpensThePluginsPage() {
		IAction action = ((ActionContributionItem) menuItem(1)).getAction();
		assertTrue(action instanceof MyPreferencesAction);
		Object[] page = new Object[1];
		// Queued before run because opening the dialog runs its own event loop. That loop executes
		// this runnable, which records the page and closes the dialog so that run can return.
		Display.getCurrent().asyncExec(() -> {
			for (Shell shell : Display.getCurrent().getShells())
				if (shell.getData() instanceof PreferenceDialog) {
					page[0] = ((PreferenceDialog) shell.getData()).getSelectedPage();
					shell.close();
				}
		});
		action.run();
		assertTrue(page[0] instanceof PreferencesPage);
	}
}
