/*
 * Localized texts, read from the ResourceBundle that a project names, for the default locale.
 */
package kd.bos.web.qing.i18n;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class Messages {

    /**
     * The projects that have a bundle, each with its bundle's base name.
     */
    public enum ProjectName {
        QING_DW_WEBACTIONS("qing-dw-webactions");

        private final String bundleName;

        ProjectName(String bundleName) {
            this.bundleName = bundleName;
        }
    }

    private Messages() {
    }

    /**
     * The text for key, or defaultText where no bundle or key is found.
     */
    public static String getMLS(String key, String defaultText, ProjectName projectName) {
        try {
            return ResourceBundle.getBundle(projectName.bundleName).getString(key);
        } catch (MissingResourceException e) {
            return defaultText;
        }
    }
}
