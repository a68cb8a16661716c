/*
 * Checks getMLS both for a key the bundle has and for one it lacks.
 */
package kd.bos.web.qing.i18n;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;

public class MessagesTest {

    /**
     * Locale.setDefault changes the whole JVM, so the starting locale is kept here and put back
     * after each test.
     */
    private final Locale before = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    @Test
    public void englishLocaleReadsTheBundleAndAMissingKeyGivesTheDefault() {
        Locale.setDefault(Locale.ENGLISH);
        assertEquals("Data Source Management-%s",
                Messages.getMLS("datasourceManage", "数据源管理-%s", Messages.ProjectName.QING_DW_WEBACTIONS));
        // A missing key makes getString throw MissingResourceException, which getMLS turns into
        // the default text.
        assertEquals("默认",
                Messages.getMLS("noSuchKey", "默认", Messages.ProjectName.QING_DW_WEBACTIONS));
    }
}
