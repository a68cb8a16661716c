/*
 * Runs checkQingDwPermission on a concrete action against mocked request and response, once for
 * each branch.
 */
package kd.bos.web.qing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoInteractions;
import static org.mockito.Mockito.when;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kd.bos.web.qing.dw.QingDwAction;
import org.junit.Test;

public class QingSharedActionTest {

    private final HttpServletRequest request = mock(HttpServletRequest.class);
    private final HttpServletResponse response = mock(HttpServletResponse.class);

    @Test
    public void userWithAppRoleIsLetThroughAndNothingIsSent() throws Exception {
        // Only the role qing_dw is stubbed, so this passes only if the action's app ID is exactly
        // that string.
        when(request.isUserInRole("qing_dw")).thenReturn(true);
        assertTrue(new QingDwAction().checkQingDwPermission(request, response));
        // Shows the allowed branch leaves the response untouched.
        verifyNoInteractions(response);
    }

    @Test
    public void userWithoutAppRoleIsRefusedWith403() throws Exception {
        // An unstubbed Mockito boolean answers false, so isUserInRole denies the role.
        assertFalse(new QingDwAction().checkQingDwPermission(request, response));
        verify(response).sendError(403);
    }
}
