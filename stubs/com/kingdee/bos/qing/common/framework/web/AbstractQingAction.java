/*
 * Stand-in for the web framework's base action, which is not available here. It does only the
 * part that the actions call: the app ID hook, the safety URL a handler redirects with, and the
 * answer to an exception a handler caught.
 */
package com.kingdee.bos.qing.common.framework.web;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractQingAction {

    protected abstract String getAppID();

    /**
     * A redirect URL to one front-end page, built up parameter by parameter.
     */
    public interface ISafetyURL {

        void appendParamToUrl(String name, String value);

        void sendRedirect(HttpServletResponse response) throws IOException;
    }

    /**
     * Starts the URL contextPath/html?title=…; a parameter with a null value is left out.
     */
    protected ISafetyURL createSafetyURL(HttpServletRequest request, String title, String html) {
        final StringBuilder url = new StringBuilder(request.getContextPath()).append('/').append(html)
                .append("?title=").append(encode(title));
        return new ISafetyURL() {
            @Override
            public void appendParamToUrl(String name, String value) {
                if (value != null) {
                    url.append('&').append(encode(name)).append('=').append(encode(value));
                }
            }

            @Override
            public void sendRedirect(HttpServletResponse response) throws IOException {
                response.sendRedirect(url.toString());
            }
        };
    }

    /**
     * Answers 500 with the exception's message as plain text; throws nothing.
     */
    protected void handlerException(HttpServletRequest request, HttpServletResponse response, Exception e) {
        try {
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            response.setContentType("text/plain;charset=UTF-8");
            response.getWriter().write(String.valueOf(e.getMessage()));
        } catch (IOException ignored) {
            // the client is gone; nothing more can be said
        }
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
