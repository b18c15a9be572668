/*
 * Adapts an HttpServletResponse to the ServerResponse interface. Most methods pass through to the
 * servlet response. Buffering is modelled by switching the servlet buffer between 1024 and 4096
 * bytes.
 */
package DalriNex;

import java.io.FileInputStream;
import java.io.IOException;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

class HttpResponseWrapper implements ServerResponse {

    private HttpServletResponse response;
    /**
     * Shared base size. isBuffered treats anything above it as buffered, and setBuffered switches
     * between this size and four times it.
     */
    private static int bufferSize = 1024;
    private int statusCode = 200;
    private String statusMessage = "OK";

    public HttpResponseWrapper(HttpServletResponse rp) {
        response = rp;
    }

    HttpServletResponse getResponse() {
        return response;
    }

    public void addHeader(String key, String value) {
        response.addHeader(key, value);
    }

    public void flush() {
    }

    public void setStatus(int n, String message) {
        response.setStatus(n, message);
    }

    public void addCookie(String name, String value) {
        Cookie cookie = new Cookie(name, value);
        response.addCookie(cookie);
    }

    public boolean isBuffered() {
        // Compares the container's actual buffer size, so a container default above 1024 already
        // counts as buffered.
        return (response.getBufferSize()>bufferSize);
    }

    public String getCharset() {
        return null;
    }

    /**
     * Each branch changes the size only when the state differs. The servlet API requires
     * setBufferSize to be called before any content is written, or it throws
     * IllegalStateException.
     */
    public void setBuffered(boolean buffered) {
        if (buffered && !isBuffered()) {
            response.setBufferSize(bufferSize * 4);
        }
        if (!buffered && isBuffered()) {
            response.setBufferSize(bufferSize);
        }
    }

    public void redirect(String url) throws IOException {
        // Sets the 302 status and headers only; it writes no body and does not commit the
        // response.
        response.setStatus(302);
        response.setHeader("Location", url);
        response.setHeader("Connection", "close");
    }

    public String getRedirect() {
        return response.getHeader("Location");
    }

    public void setStatusCode(int code) {
        statusCode = code;
        response.setStatus(code);
    }

    /**
     * Reads the status back from the servlet response, so a status set directly on it is reported
     * too.
     */
    public int getStatusCode() {
        return response.getStatus();
    }

    public void sendError(int code, String message) throws IOException {
        response.sendError(code, message);
    }

    public void setStatusMessage(String message) {
        // Keeps the response's current status code and changes only the message.
        response.setStatus(response.getStatus(), message);
    }

    public void writeFile(String fn) throws IOException {
        int len = 0;
        // Copies the file in chunks of up to 4086 bytes; the finally block closes the file even if
        // a write fails.
        byte[] data = new byte[4086];
        FileInputStream fis = new FileInputStream(fn);
        try {
            while ((len = fis.read(data)) > 0) {
                response.getOutputStream().write(data, 0, len);
            }
        } finally {
            fis.close();
        }
    }

}
