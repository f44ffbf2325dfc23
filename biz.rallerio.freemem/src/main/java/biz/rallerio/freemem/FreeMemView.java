package biz.rallerio.freemem;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.part.ViewPart;

/**
 * The plug-in's view. Its tab shows the memory as text and as a bar, renewed about once a second
 * while the view is open.
 */
public class FreeMemView extends ViewPart {
	private Composite body;
	private ViewTitleUpdater updater;
	private final Runnable update = () -> {
		updater.updateUI();
		Display.getCurrent().timerExec(1000, this.update);
	};

	public void createPartControl(Composite parent) {
		body = new Composite(parent, SWT.NONE);
		updater = new ViewTitleUpdater(this);
		update.run();
	}

	public void setFocus() {
		body.setFocus();
	}

	public void dispose() {
		Display.getCurrent().timerExec(-1, update);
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
