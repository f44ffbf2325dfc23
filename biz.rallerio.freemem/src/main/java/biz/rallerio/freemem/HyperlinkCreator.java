package biz.rallerio.freemem;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

import biz.rallerio.plugin.common.OpenUrlAction;

public class HyperlinkCreator {
	/**
	 * Adds a link that shows the address and opens it in the web browser when clicked.
	 */
	public static void createHyperlink(Composite parent, String url) {
		Link link = new Link(parent, SWT.NONE);
		link.setText("<a>" + url + "</a>");
		link.addListener(SWT.Selection, e -> new OpenUrlAction(url, url).run());
	}
}
