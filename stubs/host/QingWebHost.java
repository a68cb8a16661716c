/*
 * Stand-in for the web framework host that loads the actions, which is not available here. It runs
 * embedded Jetty, signs users in with BASIC authentication from stubs/users.properties, registers
 * the two services the action dispatches to, and calls the QingDwAction handler that the request
 * path names: /doStorageManageEntrance calls doStorageManageEntrance.
 */
package host;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kd.bos.web.qing.dw.QingDwAction;
import kd.bos.web.qing.impl.QingMServiceDispatcher;
import org.eclipse.jetty.security.ConstraintMapping;
import org.eclipse.jetty.security.ConstraintSecurityHandler;
import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.security.authentication.BasicAuthenticator;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.security.Constraint;

public final class QingWebHost {

    private static final String APP_ID = "qing_dw";

    private QingWebHost() {
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).join();
    }

    /**
     * Starts the host on port, 0 for a free one, and returns the running server.
     */
    public static Server start(int port) throws Exception {
        QingMServiceDispatcher.register(APP_ID, "QingLicenseService", new QingLicenseService());
        QingMServiceDispatcher.register(APP_ID, "QingDwService", new QingDwService());

        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SECURITY);
        context.setSecurityHandler(signIn());
        context.addServlet(new ServletHolder(new ActionServlet(new QingDwAction())), "/*");

        Server server = new Server(port);
        server.setHandler(context);
        server.start();
        return server;
    }

    /**
     * Asks for BASIC sign-in on every path; any signed-in user passes, the roles are the action's
     * to check.
     */
    private static ConstraintSecurityHandler signIn() {
        Constraint constraint = new Constraint(Constraint.__BASIC_AUTH, Constraint.ANY_AUTH);
        constraint.setAuthenticate(true);
        ConstraintMapping mapping = new ConstraintMapping();
        mapping.setPathSpec("/*");
        mapping.setConstraint(constraint);

        ConstraintSecurityHandler security = new ConstraintSecurityHandler();
        security.setAuthenticator(new BasicAuthenticator());
        security.setLoginService(new HashLoginService(APP_ID, "stubs/users.properties"));
        security.addConstraintMapping(mapping);
        return security;
    }

    /**
     * Calls the public handler that the path names; any other name answers 404.
     */
    private static final class ActionServlet extends HttpServlet {

        private final QingDwAction action;

        ActionServlet(QingDwAction action) {
            this.action = action;
        }

        @Override
        protected void service(HttpServletRequest request, HttpServletResponse response)
                throws ServletException, IOException {
            Method handler;
            try {
                handler = QingDwAction.class.getMethod(request.getPathInfo().substring(1),
                        HttpServletRequest.class, HttpServletResponse.class);
            } catch (NoSuchMethodException e) {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
            try {
                handler.invoke(action, request, response);
            } catch (IllegalAccessException | InvocationTargetException e) {
                throw new ServletException(e);
            }
        }
    }
}
