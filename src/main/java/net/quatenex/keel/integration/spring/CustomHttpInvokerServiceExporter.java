/*
 * Handles an HttpInvoker request like the standard exporter: it reads the invocation, invokes the
 * service and writes the result. When the result carries an exception, it also logs the
 * invocation, its argument list and the caller's address. The result, including the exception, is
 * still written back to the client.
 */
package net.quatenex.keel.integration.spring;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.quatenex.keel.util.ArrayUtils;
import net.quatenex.keel.util.ServletUtils;

import org.springframework.remoting.httpinvoker.HttpInvokerServiceExporter;
import org.springframework.remoting.support.RemoteInvocation;
import org.springframework.remoting.support.RemoteInvocationResult;
import org.springframework.web.util.NestedServletException;

/**
 * 自定义HttpInvoker解析器，在调用出现异常时记录反序列化的调用信息
 */
public class CustomHttpInvokerServiceExporter extends
    HttpInvokerServiceExporter {
  @Override
  public void handleRequest(HttpServletRequest request,
      HttpServletResponse response) throws ServletException, IOException {
    try {
      RemoteInvocation invocation = readRemoteInvocation(request);
      RemoteInvocationResult result = invokeAndCreateResult(invocation,
          getProxy());
      // Only invocations whose result holds an exception are dumped; successful calls log nothing
      // here.
      if (null != result.getException()) {
        StringBuilder invocationDump = new StringBuilder();
        invocationDump.append(invocation + "\n");
        if (null != invocation.getArguments()) {
          invocationDump.append("arguments: "
              + ArrayUtils.toList(invocation.getArguments()) + "\n");
        }
        invocationDump.append("remoteIp: " +
                                  ServletUtils.getRealRemoteAddr(request));

        logger.error("HttpInvoker service invocation dump:\n"
            + invocationDump);
      }
      writeRemoteInvocationResult(request, response, result);
    } catch (ClassNotFoundException ex) {
      // A request naming a class unknown on this side fails deserialization and surfaces as a
      // servlet exception.
      throw new NestedServletException("Class not found during deserialization", ex);
    }
  }
}
