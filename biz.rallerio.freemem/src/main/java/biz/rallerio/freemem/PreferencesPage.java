/*
 * Builds a workbench preference page that edits the plugin's preference store: garbage collection
 * on focus loss, the minimum delay between automatic collections, the width of the title-bar
 * memory image, and which memory lines are shown. createContents places every control directly in
 * the parent and then fills them from stored values through retrieveValues. performDefaults
 * refills the widgets from the store's defaults without saving anything. Only performOk and
 * performApply write back, through storeValues. The key strings used here must match the ones read
 * by ViewTitleUpdater, because both read the same plugin store.
 */
package biz.rallerio.freemem;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class PreferencesPage extends PreferencePage implements
		IWorkbenchPreferencePage {

	private Button gcFocusCheckbox;
	private Combo imageWidthCombo;
	private static final String infoText = "FreeMem Eclipse Plugin Version 1.30\n"+
	"(c) 2005 Jane Example. All rights reserved.";
	private static final String linkText ="http://www.freemem.example/eclipse";
	private Button viewUsedLine;
	private Button viewFreeLine;
	private Button viewAllLines;
	private Combo autoGcDelayCombo;

	
	protected Control createContents(Composite parent) {
		// GC on focus loss
		gcFocusCheckbox = new Button(parent,SWT.CHECK);
		gcFocusCheckbox.setText("Free memory automatically when window looses focus");

		// auto GC delay
		Label delayLabel = new Label(parent,SWT.NONE);
		delayLabel.setText("Minimum time span between two automatic GCs in minutes: ");
		// The combo is not created read-only, so the user can type any text besides the listed
		// choices; storeValues therefore parses the text and falls back on the default.
		autoGcDelayCombo = new Combo(parent,SWT.H_SCROLL);
        String[] delayItems = { "0", "5", "10", "15", "30"};
	    autoGcDelayCombo.setItems(delayItems);

		// An empty label that only adds space between the delay section and the width section.
		new Label(parent,SWT.NONE);
		
		// minimum image width
		Label label = new Label(parent,SWT.NONE);
		label.setText("Width of memory display in title bar: ");
        // The listed 0 choice turns the image off, because ViewTitleUpdater draws no image for
        // widths below 8.
        imageWidthCombo = new Combo(parent,SWT.H_SCROLL);
        String[] imageWidthItems = { "0", "16", "32", "64", "128", "256"};
	    imageWidthCombo.setItems(imageWidthItems);
		new Label(parent,SWT.NONE);
		
		// visible items
		Label labelVisible = new Label(parent,SWT.NONE);
		labelVisible.setText("Select the visible items:");
		viewUsedLine = new Button(parent,SWT.RADIO);
		viewUsedLine.setText("Show only used memory (red)");
		viewFreeLine = new Button(parent,SWT.RADIO);
		viewFreeLine.setText("Show only free memory (green)");
		viewAllLines = new Button(parent,SWT.RADIO);
		viewAllLines.setText("Show used and free memory");

		// two empty lines
		new Label(parent,SWT.NONE);
		new Label(parent,SWT.NONE);
		
		// info text 
		Text info = new Text(parent,SWT.READ_ONLY|SWT.WRAP|SWT.MULTI);
		info.setText(infoText);
		
		// info hyperlink
		HyperlinkCreator.createHyperlink(parent, linkText);

		 // This must run after every control above has been created, since retrieveValues and
		 // setViewRadioButtons write into those fields.
		 retrieveValues();
		 
		 // the controls above are added directly to the parent; an empty composite is returned
		 return new Composite(parent,SWT.NONE);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.preference.PreferencePage#doGetPreferenceStore()
	 */
	protected IPreferenceStore doGetPreferenceStore() {
		
		// Returns the plugin's own store, so this page and the title updater read and write the
		// same values.
		return FreeMemPlugin.getPlugin().getPreferenceStore();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.preference.PreferencePage#performApply()
	 */
	protected void performApply() {
		super.performApply();
		// Saves the current widget values while the page stays open.
		storeValues();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.preference.IPreferencePage#performCancel()
	 */
	public boolean performCancel() {
		return super.performCancel();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
	 */
	protected void performDefaults() {
		// Only the widgets are reset here; the store keeps its current values until OK or Apply
		// calls storeValues.
		super.performDefaults();
		IPreferenceStore store = this.getPreferenceStore();

		// Default values for focus GC, image width and GC delay
		boolean focus = store.getDefaultBoolean("PREF_GC_ON_FOCUS_LOSS");
		gcFocusCheckbox.setSelection(focus);

		int titleImageWidth = store.getDefaultInt("PREF_VIEW_TITLE_IMAGE_WIDTH");
		imageWidthCombo.setText(Integer.toString(titleImageWidth));
		
		int autoGcDelay = store.getDefaultInt("PREF_AUTO_GC_DELAY");
		autoGcDelayCombo.setText(Integer.toString(autoGcDelay));

		// Default values for the visible memory lines
		boolean used = store.getDefaultBoolean("PREF_VIEW_USED_MEMORY_LINE");
		boolean free = store.getDefaultBoolean("PREF_VIEW_FREE_MEMORY_LINE");
		setViewRadioButtons( used, free );
		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.preference.IPreferencePage#performOk()
	 */
	public boolean performOk() {
		super.performOk();
		// Always returns true, so this page never stops the dialog from closing.
		storeValues();
		return true;
	}

	private void storeValues() {
		IPreferenceStore store = this.getPreferenceStore();
		
		// Save the free-on-focus value
		boolean focus = gcFocusCheckbox.getSelection();
		store.setValue("PREF_GC_ON_FOCUS_LOSS", focus);

		// Save the image width value
		int titleImageWidth = store.getDefaultInt("PREF_VIEW_TITLE_IMAGE_WIDTH");
		try {
			String text = imageWidthCombo.getText();
			titleImageWidth = Integer.parseInt(text);
		} catch (Exception ex) {
			System.out.println("Invalid integer value (PREF_VIEW_TITLE_IMAGE_WIDTH)");
		}
		store.setValue("PREF_VIEW_TITLE_IMAGE_WIDTH", titleImageWidth );

		// Save auto GC delay
		int autoGcDelay = store.getDefaultInt("PREF_AUTO_GC_DELAY");
		try {
			String text = autoGcDelayCombo.getText();
			autoGcDelay = Integer.parseInt(text);
		} catch (Exception ex) {
			System.out.println("Invalid integer value (PREF_AUTO_GC_DELAY)");
		}
		store.setValue("PREF_AUTO_GC_DELAY", autoGcDelay );
		
		// Save the visible items
		boolean used = viewUsedLine.getSelection();
		boolean free = viewFreeLine.getSelection();
		boolean all = viewAllLines.getSelection();
		// The "all" button maps to both flags true. With only "used" selected, the free key
		// becomes false. If no button is selected, both keys are stored as false.
		store.setValue("PREF_VIEW_USED_MEMORY_LINE", used||all);
		store.setValue("PREF_VIEW_FREE_MEMORY_LINE", free||all);
		
		
	}

	private void retrieveValues() {
		IPreferenceStore store = this.getPreferenceStore();

		// Retrieve the values for focus GC, GC delay and image width
		boolean freeOnFocus = store.getBoolean("PREF_GC_ON_FOCUS_LOSS");
		gcFocusCheckbox.setSelection(freeOnFocus);
			
		int autoGcDelay = store.getInt("PREF_AUTO_GC_DELAY");
		// The combo text can show a value that is not in its item list, for example a number the
		// user typed earlier.
		autoGcDelayCombo.setText( Integer.toString(autoGcDelay) );
			
		int titleImageWidth = store.getInt("PREF_VIEW_TITLE_IMAGE_WIDTH");
		imageWidthCombo.setText( Integer.toString( titleImageWidth ) );
		
		// Stored values for the visible memory lines
		boolean used = store.getBoolean("PREF_VIEW_USED_MEMORY_LINE");
		boolean free = store.getBoolean("PREF_VIEW_FREE_MEMORY_LINE");
		setViewRadioButtons( used, free );
		
	}
	
	private void setViewRadioButtons( boolean used, boolean free ) {
		// Calling setSelection on an SWT radio button does not deselect its siblings, so all three
		// are cleared first. If both flags are false, no button ends up selected.
		viewAllLines.setSelection(false);
		viewUsedLine.setSelection(false);
		viewFreeLine.setSelection(false);
		
		if( used&&free ) viewAllLines.setSelection(true);
		else if( used ) viewUsedLine.setSelection(true);
		else if( free ) viewFreeLine.setSelection(true);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {

	}

}
