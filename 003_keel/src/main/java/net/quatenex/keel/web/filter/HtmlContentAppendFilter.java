/*
 * Inserts an HTML fragment just before the last closing body tag of a page's response. For each
 * request it asks the provider for the fragment and builds a path from the servlet path plus path
 * info. If the fragment is empty, the path matches excludes, includes is unset, or the path fails
 * includes, the request passes through untouched. Otherwise the chain writes into an in-memory
 * wrapper, the buffered bytes are searched backwards, and the fragment plus a newline is spliced
 * in before the result goes to the real response. The provider and patterns are read on every
 * request, so the setters must run before requests arrive.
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HtmlContentAppendFilter implements Filter {
   private static final Logger logger = LoggerFactory.getLogger(HtmlContentAppendFilter.class);

   private Pattern includes;
   private Pattern excludes;
   private HtmlContentProvider htmlContentProvider;

   public void init(FilterConfig config) throws ServletException {
   }

   public void destroy() {
   }

   @Override
   public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException,
         ServletException {
      long startTime = System.currentTimeMillis();

      HttpServletRequest request = (HttpServletRequest) req;
      HttpServletResponse response = (HttpServletResponse) res;

      // The provider is asked before the path checks, so it runs even for requests that end up
      // passed through.
      String content = htmlContentProvider.getContent(request);
      String requestPath = extractRequestPath(request);

      // With no includes pattern nothing is ever changed, and excludes wins over includes;
      // matches() needs the whole path to match, not a substring.
      if (Validators.isEmpty(content) ||
            (excludes != null && excludes.matcher(requestPath).matches()) ||
            includes == null || !includes.matcher(requestPath).matches()) {
         chain.doFilter(request, response);

         long elapsed = System.currentTimeMillis() - startTime;
         logger.debug("Request was ignored[{}], elapsed {} ms", requestPath, elapsed);
         return;
      }

      ResponseWrapper wrappedResponse = new ResponseWrapper(response);
      chain.doFilter(request, wrappedResponse);

      // scan backwards for the closing body tag, ignoring line breaks and tabs
      int bodyPos = -1;
      StringBuilder sb = new StringBuilder();
      byte[] htmlContent = wrappedResponse.toByteArray();
      // Example: for output ending "</body>\n</html>", the "<" of "</html>" leaves ">lmth/<" and
      // resets, the newline is skipped, and the next "<" gives ">ydob/<", so bodyPos is that "<".
      for (int i = htmlContent.length - 1; i >= 0; i--) {
         byte c = htmlContent[i];
         if (c != '\n' && c != '\t' && c != '\r') {
            sb.append((char) c);
         }
         if (c == '<') {
            // sb holds characters in reverse order, so the closing tag reads backwards here; the
            // first match is the last such tag in the output, and the scan stops there.
            if (">ydob/<".equalsIgnoreCase(sb.toString())) {
               bodyPos = i;
               break;
            } else {
               sb = new StringBuilder();
            }
         }
      }

      String message = null;
      if (bodyPos != -1) {
         // encoded with the response encoding the page was written in
         byte[] contentBytes = (content + "\n").getBytes(response.getCharacterEncoding());
         // Three copies build prefix, fragment, then the tag onward: 100 bytes with bodyPos 85 and
         // a 10-byte fragment give 110 bytes, and the tag moves to index 95.
         byte[] newContent = new byte[htmlContent.length + contentBytes.length];
         System.arraycopy(htmlContent, 0, newContent, 0, bodyPos);
         System.arraycopy(contentBytes, 0, newContent, bodyPos, contentBytes.length);
         System.arraycopy(htmlContent, bodyPos, newContent, bodyPos + contentBytes.length, htmlContent.length
               - bodyPos);
         htmlContent = newContent;
         message = "Html content append";
      } else {
         // The buffered bytes are still written out unchanged, because the wrapper kept them from
         // the client.
         message = "'</body>' was not found";
      }
      copyBodyToResponse(htmlContent, response);

      long elapsed = System.currentTimeMillis() - startTime;
      logger.debug("{}[{}], elapsed {} ms", new Object[] { message, requestPath, elapsed });

   }

   public void setIncludes(String includes) {
      logger.debug("includes: {}", includes);
      this.includes = Validators.isEmpty(includes) ? null : Pattern.compile(includes);
   }

   public void setExcludes(String excludes) {
      logger.debug("excludes: {}", excludes);
      this.excludes = Validators.isEmpty(excludes) ? null : Pattern.compile(excludes);
   }

   public void setHtmlContentProvider(HtmlContentProvider htmlContentProvider) {
      this.htmlContentProvider = htmlContentProvider;
   }

   private void copyBodyToResponse(byte[] body, HttpServletResponse response) throws IOException {
      // The length is set from the final buffer because the insert grows the body past what the
      // servlet wrote.
      response.setContentLength(body.length);

      // An empty body sets a zero length and writes nothing.
      if (body.length > 0) {
         logger.trace("Writing body content");
         FileUtils.copy(body, response.getOutputStream());
      }

   }

   private String extractRequestPath(HttpServletRequest request) {
      String servletPath = request.getServletPath();
      String pathInfo = request.getPathInfo();
      // A null servlet path or path info counts as empty, so the path is never null for the
      // pattern matchers.
      String requestPath = (servletPath == null ? "" : servletPath) + (pathInfo == null ? "" : pathInfo);

      logger.trace("Requested path: " + requestPath);
      return requestPath;
   }

   /**
    * Supplies the fragment for a request; an empty or null-like result, as judged by
    * Validators.isEmpty, skips the insert.
    */
   public static interface HtmlContentProvider {

      String getContent(HttpServletRequest request);
   }

   /**
    * Holds everything the servlet writes, through either the stream or the writer, in one byte
    * buffer.
    */
   private static class ResponseWrapper extends HttpServletResponseWrapper {
      private ByteArrayOutputStream content = new ByteArrayOutputStream();
      private ServletOutputStream outputStream = new ResponseStream();
      private PrintWriter writer;

      public ResponseWrapper(HttpServletResponse response) {
         super(response);
      }

      @Override
      public ServletOutputStream getOutputStream() throws IOException {
         return outputStream;
      }

      public PrintWriter getWriter() throws IOException {
         if (writer == null) {
            // The writer encodes text with the response encoding onto the same stream, so text and
            // bytes land in one buffer in the order written.
            writer = new PrintWriter(new OutputStreamWriter(getOutputStream(), getCharacterEncoding()));
         }
         return writer;
      }

      /**
       * Flushing first pushes characters still held in the writer into the buffer; without it the
       * tail of a page written as text would be lost.
       */
      private byte[] toByteArray() {
         if (writer != null) {
            writer.flush();
         }
         return content.toByteArray();
      }

      /**
       * Sends every write to the wrapper's buffer instead of the real response.
       */
      private class ResponseStream extends ServletOutputStream {
         @Override
         public void write(int b) throws IOException {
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
