/*
 * Writes print content to the response. An InputStream is copied in 4096-byte chunks; any other
 * value is printed as its toString() through ServletUtils. The content type defaults to text/plain
 * and can be replaced by the factory or by subclasses before process runs.
 */
package net.quatenex.keel.action;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.quatenex.keel.util.ServletUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 将Action返回的对象通过字节流的方式返回给WEB容器.
 *
 */
public class StreamActionTargetHandler extends ActionTargetHandler implements PrintContentAware{
	private static final String CONTENT_TYPE_TEXT_PLAIN = "text/plain";
	private Object printContent;
	private String contentType = CONTENT_TYPE_TEXT_PLAIN;
	
	@Override
    public void process(HttpServletRequest request, HttpServletResponse response) {
		if(printContent == null){
			//目标无需打印的对象
			return;
		}
		// A null or empty content type falls back to text/plain.
		contentType = StringUtils.defaultIfEmpty(contentType, CONTENT_TYPE_TEXT_PLAIN);
		try {
			if(printContent instanceof InputStream){
				InputStream in = (InputStream)printContent;
				// The charset comes from the request encoding; with no request encoding none is named.
				String encoding = request.getCharacterEncoding();
				// For example, text/csv with request encoding UTF-8 becomes "text/csv;
				// charset=UTF-8".
				response.setContentType(encoding == null ? contentType : contentType+"; charset="+encoding);
				OutputStream out = response.getOutputStream();
				try {
					byte[] buffer = new byte[4096];
					int length;
					while ((length = in.read(buffer)) != -1) {
						out.write(buffer, 0, length);
					}
				} finally {
					// Both streams are closed even if copying fails, so the input cannot be
					// written a second time.
					in.close();
					out.close();
				}
				return;
			}
			ServletUtils.print(response,printContent.toString(),contentType);
		} catch (IOException e) {
			// Wrapped so callers deal only with ActionException.
			throw new ActionException(e);
		}
    }

	protected Object getPrintContent() {
		return printContent;
	}

	@Override
	public void setPrintContent(Object content) {
		this.printContent = content;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
}
