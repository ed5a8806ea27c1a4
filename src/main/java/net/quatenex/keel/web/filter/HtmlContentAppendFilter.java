/*
 * Servlet filter that captures the response body of matching HTML requests and inserts
 * provider-supplied markup just before a closing node, `</body>` by default. doFilter asks the
 * HtmlContentProvider for text and checks the request path against the includes and excludes
 * patterns. On a match it runs the chain against a ResponseWrapper that buffers all stream and
 * writer output in memory. It then scans the buffered bytes for the node, splices the encoded text
 * in, and writes the result to the real response with a new content length.
 */
package net.quatenex.keel.web.filter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import net.quatenex.keel.util.FileUtils;
import net.quatenex.keel.util.Validators;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HtmlContentAppendFilter implements Filter {

    private static final Logger logger = LoggerFactory.getLogger(HtmlContentAppendFilter.class);

    private String htmlNode = "</body>";
    /**
     * Case-reversed-order copy of htmlNode, compared against the characters collected while
     * scanning backwards from the end of the body.
     */
    private String htmlNodeReversed = ">ydob/<";
    private boolean reverseLookup = true;
    private Pattern includes;
    private Pattern excludes;

    private HtmlContentProvider htmlContentProvider;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        // Recomputed here so a node set through setHtmlNode before init is also the one the
        // backward scan looks for.
        htmlNodeReversed = StringUtils.reverse(htmlNode);
    }

    @Override
    public void destroy() {
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse res,
                         FilterChain chain) throws IOException, ServletException {
        long startTime = System.currentTimeMillis();

        HttpServletRequest request = (HttpServletRequest) req;
        HttpServletResponse response = (HttpServletResponse) res;

        String content = htmlContentProvider.getContent(request);
        String requestPath = extractRequestPath(request);

        // Pass-through happens when the provider gives nothing, the path matches excludes,
        // includes is unset, or the path fails includes, so a filter with no includes pattern
        // never modifies anything.
        if (Validators.isEmpty(content) || (excludes != null && excludes.matcher(requestPath).matches())
                || includes == null || !includes.matcher(requestPath).matches()) {
            chain.doFilter(request, response);

            long elapsed = System.currentTimeMillis() - startTime;
            logger.debug("Request was ignored[{}], elapsed {} ms", requestPath, elapsed);

            return;
        }

        ResponseWrapper wrappedResponse = new ResponseWrapper(response);
        chain.doFilter(request, wrappedResponse);

        int nodePosition = -1;
        StringBuilder sb = new StringBuilder();
        byte[] htmlContent = wrappedResponse.toByteArray();

        // Both scans cast each byte to a char and drop line breaks and tabs, so a node split
        // across lines still matches.
        if (reverseLookup) {
            // Resets the buffer at every '<', so it holds the text between two tags read
            // backwards; for "</body>\n</html>" it first holds ">lmth/<", then ">ydob/<", which
            // matches with i at the '<' of `</body>`.
            for (int i = htmlContent.length - 1; i >= 0; i--) {
                byte c = htmlContent[i];
                if (c != '\n' && c != '\t' && c != '\r') {
                    sb.append((char) c);
                }

                if (c == '<') {
                    if (htmlNodeReversed.equalsIgnoreCase(sb.toString())) {
                        nodePosition = i;
                        break;
                    }

                    sb = new StringBuilder();
                }
            }
        } else {
            // Resets at every '>', so the node matches only when nothing but line breaks or tabs
            // separates it from the previous '>'.
            for (int i = 0, n = htmlContent.length; i < n; i++) {
                byte c = htmlContent[i];
                if (c != '\n' && c != '\t' && c != '\r') {
                    sb.append((char) c);
                }

                if (c == '>') {
                    if (htmlNode.equalsIgnoreCase(sb.toString())) {
                        // Steps back from the closing '>' to the '<'; for `</body>` ending at
                        // index 57 this gives 57 - 7 + 1 = 51.
                        nodePosition = i - htmlNode.length() + 1;
                        break;
                    }

                    sb = new StringBuilder();
                }
            }
        }

        String message = null;
        if (nodePosition != -1) {
            // Ends the inserted text with a newline so the node that follows it starts on its own
            // line.
            if (content.charAt(content.length() - 1) != '\r' && content.charAt(content.length() - 1) != '\n') {
                content = content + '\n';
            }

            // Encoded with the response encoding, the one the captured body was written in.
            byte[] contentBytes = content.getBytes(response.getCharacterEncoding());

            // The new array keeps every original byte; the inserted bytes go at nodePosition, and
            // the node and everything after it shift right by their length.
            byte[] newContent = new byte[htmlContent.length + contentBytes.length];

            System.arraycopy(htmlContent, 0, newContent, 0, nodePosition);
            System.arraycopy(contentBytes, 0, newContent, nodePosition, contentBytes.length);
            System.arraycopy(htmlContent, nodePosition, newContent, nodePosition + contentBytes.length, htmlContent.length - nodePosition);

            htmlContent = newContent;

            message = "Html content appended";
        } else {
            message = "'" + htmlNode + "' was not found";
        }

        // Runs whether or not the node was found, because the chain wrote only into the wrapper
        // and the client would otherwise get no body.
        copyBodyToResponse(htmlContent, response);

        long elapsed = System.currentTimeMillis() - startTime;
        logger.debug("{}[{}], elapsed {} ms", new Object[] { message, requestPath, Long.valueOf(elapsed) });
    }

    public void setHtmlNode(String htmlNode) {
        this.htmlNode = htmlNode;
    }

    public void setReverseLookup(boolean reverseLookup) {
        this.reverseLookup = reverseLookup;
    }

    public void setIncludes(String includes) {
        logger.debug("includes: {}", includes);

        // An empty value clears the pattern rather than compiling an empty expression; for
        // includes that turns the filter into a pass-through.
        this.includes = Validators.isEmpty(includes) ? null : Pattern.compile(includes);
    }

    public void setExcludes(String excludes) {
        logger.debug("excludes: {}", excludes);

        this.excludes = Validators.isEmpty(excludes) ? null : Pattern.compile(excludes);
    }

    public void setHtmlContentProvider(HtmlContentProvider htmlContentProvider) {
        this.htmlContentProvider = htmlContentProvider;
    }

    private void copyBodyToResponse(byte[] body, HttpServletResponse response)
            throws IOException {
        // Set to the final length, since the insertion changed the size the chain may have
        // declared.
        response.setContentLength(body.length);

        // write body content to client
        if (body.length > 0) {
            logger.trace("Writing body content");

            FileUtils.copy(body, response.getOutputStream());
        }
    }

    private String extractRequestPath(HttpServletRequest request) {
        String servletPath = request.getServletPath();
        String pathInfo = request.getPathInfo();
        // Concatenates servlet path and path info, treating either null as empty, and the patterns
        // must match this whole string.
        String requestPath = (servletPath == null ? "" : servletPath)
                + (pathInfo == null ? "" : pathInfo);
        logger.trace("Requested path: " + requestPath);
        return requestPath;
    }

    public static interface HtmlContentProvider {

        String getContent(HttpServletRequest request);

    }

    private static class ResponseWrapper extends HttpServletResponseWrapper {

        /**
         * Holds every byte the chain writes; toByteArray reads it back after the chain returns.
         */
        private ByteArrayOutputStream content = new ByteArrayOutputStream();

        private ServletOutputStream outputStream = new ResponseStream();

        private PrintWriter writer;

        public ResponseWrapper(HttpServletResponse response) {
            super(response);
        }

        public ServletOutputStream getOutputStream() throws IOException {
            return outputStream;
        }

        public PrintWriter getWriter() throws IOException {
            if (writer == null) {
                // Encodes with the response's character encoding, the same one used later to
                // encode the inserted text, and feeds the same capturing stream.
                writer = new PrintWriter(new OutputStreamWriter(getOutputStream(), getCharacterEncoding()));
            }

            return writer;
        }

        /**
         * Must be called only after the chain completes, because the writer buffers text until
         * flushed.
         */
        private byte[] toByteArray() {
            // push any text still buffered in the writer into the captured bytes
            if (writer != null) {
                writer.flush();
            }
            return content.toByteArray();
        }

        private class ResponseStream extends ServletOutputStream {

            @Override
            public void write(int b) throws IOException {
                // Each write overload appends to the wrapper's buffer and never reaches the
                // underlying response.
                content.write(b);
            }

            @Override
            public void write(byte[] b) throws IOException {
                write(b, 0, b.length);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                content.write(b, off, len);
            }

        }

    }

}
