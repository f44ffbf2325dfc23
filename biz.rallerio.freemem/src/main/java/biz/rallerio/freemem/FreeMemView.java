package biz.rallerio.freemem;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.part.ViewPart;

import biz.rallerio.plugin.common.PluginUtils;

/**
 * The plug-in's view. Its tab shows the memory as text and as a bar, renewed about once a second
 * while the view is open. While it is open, it also frees memory when the workbench window loses
 * the focus, if the preferences ask for it. Its pull-down menu holds the support menu and the
 * preferences action.
 */
public class FreeMemView extends ViewPart {
	private Composite body;
	private ViewTitleUpdater updater;
	private final Runnable update = () -> {
		updater.updateUI();
		Display.getCurrent().timerExec(1000, this.update);
	};
	private long lastGcTime;
	private final Listener gcOnFocusLoss = e -> {
		IPreferenceStore prefs = FreeMemPlugin.getPlugin().getPreferenceStore();
		long now = System.currentTimeMillis();
		if( prefs.getBoolean("PREF_GC_ON_FOCUS_LOSS") && now-lastGcTime>=prefs.getInt("PREF_AUTO_GC_DELAY")*60000L ) {
			System.gc();
			lastGcTime = now;
		}
	};

	public void createPartControl(Composite parent) {
		body = new Composite(parent, SWT.NONE);
		updater = new ViewTitleUpdater(this);
		update.run();
		getSite().getShell().addListener(SWT.Deactivate, gcOnFocusLoss);
		IMenuManager menu = getViewSite().getActionBars().getMenuManager();
		menu.add(PluginUtils.createSupportMenu("http://www.freemem.example/rate1",
				"http://www.freemem.example/rate2", "http://www.freemem.example/donate"));
		menu.add(PluginUtils.createPreferencesAction("biz.rallerio.freemem.PreferencesPage"));
	}

	public void setFocus() {
		body.setFocus();
	}

	public void dispose() {
		Display.getCurrent().timerExec(-1, update);
		getSite().getShell().removeListener(SWT.Deactivate, gcOnFocusLoss);
		updater.dispose();
		super.dispose();
	}

	/**
	 * Sets the text of the view's tab.
	 */
	public void setTitleV2AndV3(String title) {
		setPartName(title);
	}

	public void setTitleImage(Image image) {
		super.setTitleImage(image);
	}
}
