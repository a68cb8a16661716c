/*
 * Starts the host on a free port and calls each handler once over HTTP, checking the status, the
 * Location header and the body.
 */
package kd.bos.web.qing.dw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import host.QingWebHost;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Scanner;

import org.eclipse.jetty.server.Server;
import org.junit.Test;

/**
 * The nine jobs as users run them, through the host over HTTP. The licence server always refuses,
 * so each handler must end in handlerException with the licence message and no redirect.
 */
public class QingDwActionTest {

    private static final String[] HANDLERS = { "doDataspaceManageEntrance", "doDataspaceMainPageEntrance",
            "doStorageManageEntrance", "doDataspaceSourceManageEntrance", "doBatchDataLakeDesignerEntrance",
            "doDataspaceDeployManageEntrance", "doDataWarehouseDesignerEntrance", "doDataspaceDataAuthEntrance",
            "doDataspaceRoleManageEntrance" };

    @Test
    public void everyHandlerAnswersTheLicenceRefusalWithoutRedirect() throws Exception {
        // Port 0 lets Jetty pick a free port; getURI then gives the address actually bound.
        Server server = QingWebHost.start(0);
        try {
            for (String handler : HANDLERS) {
                HttpURLConnection connection = (HttpURLConnection) server.getURI()
                        .resolve("/" + handler + "?dataspaceId=ds1&dataspaceName=Sales").toURL().openConnection();
                // Following redirects is turned off, so a redirect would stay visible as a
                // Location header.
                connection.setInstanceFollowRedirects(false);
                // The host asks for BASIC sign-in on every path, so without this header Jetty
                // would answer 401 before any handler ran.
                connection.setRequestProperty("Authorization", "Basic "
                        + Base64.getEncoder().encodeToString("admin:admin".getBytes(StandardCharsets.UTF_8)));
                // The 500 status is the one handlerException sets.
                assertEquals(handler, 500, connection.getResponseCode());
                assertNull(handler, connection.getHeaderField("Location"));
                // HttpURLConnection gives a body with status 400 or above only through
                // getErrorStream; getInputStream would throw.
                try (InputStream body = connection.getErrorStream()) {
                    // A Scanner split on \A reads the whole body as one token. The text is what
                    // checkQingDwLicense throws for app qing_dw.
                    assertEquals(handler, "No valid licence for app qing_dw",
                            new Scanner(body, "UTF-8").useDelimiter("\\A").next());
                }
            }
        } finally {
            // Stopping in finally frees the port and Jetty's threads even when an assertion fails.
            server.stop();
        }
    }
}
