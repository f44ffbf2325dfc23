package biz.rallerio.plugin.common;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * Opens the workbench's preferences dialog on the page set with setPageId.
 */
public class MyPreferencesAction extends Action {
	private String pageId;

	public MyPreferencesAction() {
		super("Preferences...");
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public void run() {
		PreferencesUtil.createPreferenceDialogOn(null, pageId, null, null).open();
	}
}
