/*
 * Opens the plug-in's preference page in a workbench preferences dialog that does not block,
 * gathers every control of its shell, and finds the two combos by their order and the buttons by
 * their label. Each test starts from stored values that all differ from the defaults, so the
 * checks can tell stored values from default ones. Afterwards the dialog is closed and the
 * preferences are reset.
 */
package biz.rallerio.freemem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PreferencesPageTest {
	IPreferenceStore prefs = FreeMemPlugin.getPlugin().getPreferenceStore();
	PreferenceDialog dialog;
	List<Control> controls = new ArrayList<>();
	Combo delay, width;

	@Before
	public void storeValues() {
		// The defaults are true, 5, 64 and true; the used-memory line keeps its default of true,
		// so "Show only used" starts selected.
		prefs.setValue("PREF_GC_ON_FOCUS_LOSS", false);
		prefs.setValue("PREF_AUTO_GC_DELAY", 10);
		prefs.setValue("PREF_VIEW_TITLE_IMAGE_WIDTH", 32);
		prefs.setValue("PREF_VIEW_FREE_MEMORY_LINE", false);
	}

	@After
	public void close() {
		dialog.close();
		FreeMemViewTest.resetPrefs();
	}

	void open() {
		dialog = PreferencesUtil.createPreferenceDialogOn(null, "biz.rallerio.freemem.PreferencesPage", null, null);
		// Without this, open would run a nested event loop, and the test would not continue until
		// the dialog closed.
		dialog.setBlockOnOpen(false);
		dialog.open();
		collect(dialog.getShell());
		List<Control> combos = controls.stream().filter(c -> c instanceof Combo).toList();
		// Controls are collected parent first, with children in order, so the first combo is the
		// delay and the second the width.
		delay = (Combo) combos.get(0);
		width = (Combo) combos.get(1);
	}

	void collect(Control control) {
		controls.add(control);
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren()) collect(child);
	}

	Button button(String text) {
		return (Button) controls.stream().filter(c -> c instanceof Button
				&& ((Button) c).getText().replace("&", "").startsWith(text)).findFirst().get();
	}

	void click(Control control) {
		// This only runs the selection listeners and does not change a button's selection state,
		// which the tests set themselves.
		control.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	public void showsStoredValuesAndStoresChosenOnesOnOk() {
		open();
		assertEquals("10", delay.getText());
		assertEquals("32", width.getText());
		assertFalse(button("Free memory").getSelection());
		assertTrue(button("Show only used").getSelection());
		assertFalse(button("Show used and free").getSelection());

		delay.setText("15");
		// Text that is not a number is stored as the default width, 64.
		width.setText("abc");
		button("Free memory").setSelection(true);
		button("Show only used").setSelection(false);
		button("Show used and free").setSelection(true);
		click(button("Apply and Close"));
		assertEquals(15, prefs.getInt("PREF_AUTO_GC_DELAY"));
		assertEquals(64, prefs.getInt("PREF_VIEW_TITLE_IMAGE_WIDTH"));
		assertTrue(prefs.getBoolean("PREF_GC_ON_FOCUS_LOSS"));
		assertTrue(prefs.getBoolean("PREF_VIEW_FREE_MEMORY_LINE"));
		assertTrue(prefs.getBoolean("PREF_VIEW_USED_MEMORY_LINE"));
		// The store has no unsaved changes, so applying also wrote it out.
		assertFalse(((IPersistentPreferenceStore) prefs).needsSaving());
	}

	@Test
	public void restoreDefaultsShowsDefaultsWithoutStoringThem() {
		open();
		click(button("Restore Defaults"));
		assertEquals("5", delay.getText());
		assertEquals("64", width.getText());
		assertTrue(button("Free memory").getSelection());
		assertTrue(button("Show used and free").getSelection());
		// The stored values stay 32 and false, because nothing was applied.
		assertEquals(32, prefs.getInt("PREF_VIEW_TITLE_IMAGE_WIDTH"));
		assertFalse(prefs.getBoolean("PREF_VIEW_FREE_MEMORY_LINE"));
	}

	@Test
	public void linkOpensItsAddressInTheBrowser() throws Exception {
		open();
		Control link = controls.stream().filter(c -> c instanceof Link).findFirst().get();
		FreeMemViewTest.assertBrowserOpens("http://www.freemem.example/eclipse", () -> click(link));
	}
}
