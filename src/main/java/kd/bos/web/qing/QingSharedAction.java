/*
 * The checks that every qing entry action runs before it builds a redirect: the licence, asked of
 * the licence service through the dispatcher, and the permission, which is the signed-in user's
 * role named by the app ID.
 */
package kd.bos.web.qing;

import com.kingdee.bos.qing.common.framework.web.AbstractQingAction;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kd.bos.web.qing.impl.QingMServiceDispatcher;

public abstract class QingSharedAction extends AbstractQingAction {

    /**
     * Throws unless the licence service answers Boolean.TRUE for this app.
     */
    protected void checkQingDwLicense() {
        Object licensed = QingMServiceDispatcher.dispatch(getAppID(), "QingLicenseService", "isLicensed",
                new Object[] { getAppID() });
        if (!Boolean.TRUE.equals(licensed)) {
            throw new IllegalStateException("No valid licence for app " + getAppID());
        }
    }

    /**
     * True when the user has the app's role; otherwise answers 403 and returns false.
     */
    protected boolean checkQingDwPermission(HttpServletRequest request, HttpServletResponse response)
            throws IOException {
        if (request.isUserInRole(getAppID())) {
            return true;
        }
        response.sendError(HttpServletResponse.SC_FORBIDDEN);
        return false;
    }
}
