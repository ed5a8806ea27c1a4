/*
 * Before an action runs, fills the action's fields from the Spring web application context: a
 * declared field whose name ends with a configured suffix receives the bean of the same name.
 * setBeanSuffix may be called several times to build the suffix list. init must run before
 * intercept, since it fetches the context from the servlet context. A field that cannot be set is
 * logged at info level and skipped, and the action is invoked in every case.
 */
package net.quatenex.keel.interceptor;

import java.lang.reflect.Field;
import java.util.ArrayList;

import net.quatenex.keel.action.ActionContext;
import net.quatenex.keel.action.ActionInvoker;
import net.quatenex.keel.util.ObjectUtils;

import org.apache.log4j.Logger;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class AutowireInterceptor implements Interceptor {
    private static Logger logger = Logger
            .getLogger(AutowireInterceptor.class);

    private WebApplicationContext springContext;
    private ArrayList beanSuffixList;

    public AutowireInterceptor() {
        this.beanSuffixList = new ArrayList();
    }

    /**
     * Each call appends, and duplicates are kept, so a field matching two entries is set twice.
     */
    public void setBeanSuffix(String beanSuffix) {
        this.beanSuffixList.add(beanSuffix);
    }

    public void init() {
        // getRequiredWebApplicationContext throws IllegalStateException when no root Spring
        // context is registered.
        springContext = WebApplicationContextUtils
                .getRequiredWebApplicationContext(ActionContext
                        .getServletContext());
    }

    public void destroy() {
    }

    public String intercept(ActionInvoker actionInvoker) throws Exception {
        // Only fields declared on the action's own class are seen; inherited fields are not.
        Field fields[] = actionInvoker.getActionInstance().getClass()
                .getDeclaredFields();

        for (int i = 0; i < fields.length; i++) {
            String fieldName = fields[i].getName();

            for (int j = 0; j < beanSuffixList.size(); j++) {
                String beanSuffix = (String) beanSuffixList.get(j);
                if (fieldName.endsWith(beanSuffix)) {
                    try {
                        // The bean is looked up by the full field name, not the suffix: for
                        // example, field userDao with suffix Dao receives bean userDao.
                        ObjectUtils
                                .setProperty(actionInvoker.getActionInstance(),
                                        fieldName, this.springContext
                                                .getBean(fieldName));
                    }
                    catch (Throwable cause) {
                        // Any Throwable, including a missing bean, is swallowed here, so one
                        // failing field cannot stop the action.
                        if (logger.isInfoEnabled()) {
                            logger.info("Could not autowire action["
                                    + actionInvoker.getActionPackage().getName()
                                    + "." + actionInvoker.getServiceMapping().getName()
                                    + "]-" + fieldName);
                        }
                    }
                }
            }
        }

        return actionInvoker.invoke();
    }
}
