package biz.rallerio.plugin.common;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.program.Program;

/**
 * Opens its address in the system's web browser.
 */
public class OpenUrlAction extends Action {
	private String url;

	public OpenUrlAction(String url, String text) {
		super(text);
		this.url = url;
	}

	public void run() {
		Program.launch(url);
	}
}
