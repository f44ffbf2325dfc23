package biz.rallerio.freemem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FreeMemViewTest {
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
		for (String key : new String[] { "PREF_VIEW_TITLE_IMAGE_WIDTH", "PREF_VIEW_USED_MEMORY_LINE",
				"PREF_VIEW_FREE_MEMORY_LINE", "PREF_GC_ON_FOCUS_LOSS", "PREF_AUTO_GC_DELAY" })
			prefs.setToDefault(key);
	}

	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			if (!Display.getCurrent().readAndDispatch()) Display.getCurrent().sleep();
		assertTrue(condition.getAsBoolean());
	}

	void assertTitle(boolean used, boolean free, String pattern) {
		prefs.setValue("PREF_VIEW_USED_MEMORY_LINE", used);
		prefs.setValue("PREF_VIEW_FREE_MEMORY_LINE", free);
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
		waitFor(() -> view.getTitleImage().getBounds().width != 100);
	}
}
