package biz.rallerio.freemem;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in's activator. It holds the shared instance and the defaults of the preferences that
 * the view and the preference page read.
 */
public class FreeMemPlugin extends AbstractUIPlugin {
	private static FreeMemPlugin plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		IPreferenceStore prefs = getPreferenceStore();
		prefs.setDefault("PREF_GC_ON_FOCUS_LOSS", true);
		prefs.setDefault("PREF_AUTO_GC_DELAY", 5);
		prefs.setDefault("PREF_VIEW_TITLE_IMAGE_WIDTH", 64);
		prefs.setDefault("PREF_VIEW_USED_MEMORY_LINE", true);
		prefs.setDefault("PREF_VIEW_FREE_MEMORY_LINE", true);
	}

	public static FreeMemPlugin getPlugin() {
		return plugin;
	}
}
