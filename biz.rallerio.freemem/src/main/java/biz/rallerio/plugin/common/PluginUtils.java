/*
 * Builds Eclipse JFace menu items for a plugin: a support submenu of URL-opening actions whose
 * shopping entry depends on the default locale's country, and a preferences action created by
 * reflection and given a page id.
 */
package biz.rallerio.plugin.common;

import java.lang.reflect.Method;
import java.util.Locale;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;

public class PluginUtils {
    private static final String URL_AMAZON_US = "http://www.amazon.com/exec/obidos/redirect?tag=AFFILIATE_TAG_US";
    private static final String URL_AMAZON_DE = "http://www.amazon.de/exec/obidos/redirect-home?tag=AFFILIATE_TAG_DE&site=home";

    public static MenuManager createSupportMenu(String rateAction1URL, String rateAction2URL, String donateURL) {
        final MenuManager supportMenu = new MenuManager("Support this plugin");
        supportMenu.add(new OpenUrlAction(rateAction1URL, "Rate it here"));
        supportMenu.add(new OpenUrlAction(rateAction2URL, "Rate it here, too"));
        supportMenu.add(new Separator());
        // Only the countries DE and US get a shopping entry; for any other country the menu holds
        // two rate items, one separator and the donate item.
        String country = Locale.getDefault().getCountry();
        if ("DE".equals(country) || "US".equals(country)) {
            OpenUrlAction amazonAction;
            if ("DE".equals(country)) {
                amazonAction = new OpenUrlAction(URL_AMAZON_DE, "Shop at Amazon DE");
            } else {
                amazonAction = new OpenUrlAction(URL_AMAZON_US, "Shop at Amazon US");
            }
            supportMenu.add(amazonAction);
            // This separator is added only with the shopping entry, so two separators never end up
            // next to each other.
            supportMenu.add(new Separator());
        }
        supportMenu.add(new OpenUrlAction(donateURL, "Donate (PayPal)"));
        return supportMenu;
    }

    public static IAction createPreferencesAction(String pageId) {

        IAction prefAction = null;

        try {
            // Instantiate MyPreferencesAction reflectively and set its page id
            // Loads the action through the class loader that loaded PluginUtils.
            ClassLoader cl = PluginUtils.class.getClassLoader();
            Class prefActionClass = cl.loadClass("biz.rallerio.plugin.common.MyPreferencesAction");
            // newInstance needs a public no-argument constructor.
            prefAction = (IAction)prefActionClass.newInstance();

            Method setPageIdMethod = prefActionClass.getMethod("setPageId", new Class[] { String.class });
            setPageIdMethod.invoke(prefAction, new Object[] { pageId });
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return prefAction;
    }
}
