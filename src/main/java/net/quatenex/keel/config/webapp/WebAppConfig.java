/*
 * Reads the display name from the application's web.xml while it is constructed, by scanning the
 * raw file text rather than parsing XML; read errors surface as ServletException.
 */
package net.quatenex.keel.config.webapp;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;

public class WebAppConfig {
    private static final String WEB_XML = "/WEB-INF/web.xml";
    private static final int BUFFER_SIZE = 4096;

    private String displayName = null;

    public WebAppConfig(ServletContext servletContext) throws ServletException {
        try {
            initialize(servletContext);
        }
        catch (IOException e) {
            throw new ServletException("Could not parse[" + WEB_XML + "]", e);
        }
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    private void initialize(ServletContext servletContext) throws IOException {
        InputStream in = servletContext.getResourceAsStream(WEB_XML);
        StringBuffer stringBuffer = new StringBuffer();
        byte buffer[] = new byte[BUFFER_SIZE];

        int length;
        while ((length = in.read(buffer)) != -1) {
            // Each chunk is decoded with the platform default charset.
            stringBuffer.append(new String(buffer, 0, length));
        }

        in.close();

        String content = stringBuffer.toString();
        // Only the first tag pair is used, and the text between the tags is kept verbatim, spaces
        // included: <display-name> Shop </display-name> yields " Shop ".
        int beginIndex = content.indexOf("<display-name>");
        int endIndex = content.indexOf("</display-name>");
        // If either tag is absent, displayName stays null.
        if (beginIndex != -1 && endIndex != -1) {
            displayName = content.substring(beginIndex + DISPLAY_NAME_START_TAG.length(), endIndex);
        }
    }

    /**
     * Declared after its use, but static finals are set when the class loads, so the tag length of
     * 14 is ready when initialize runs.
     */
    private static final String DISPLAY_NAME_START_TAG = "<display-name>";
}
