/*
 * Injects Spring beans into action fields before each action runs, then continues the invocation
 * chain. A field qualifies when its name ends with one of the configured suffixes and it either
 * carries @Resource or the action class has a public setter for it. The qualifying fields of each
 * action class, including those declared in superclasses, are found by reflection and cached.
 * Beans come from the web application context, which init must fetch before intercept is called.
 */
package net.quatenex.keel.interceptor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.Resource;

import net.quatenex.keel.action.ActionContext;
import net.quatenex.keel.action.ActionException;
import net.quatenex.keel.action.ActionInvoker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class AutowireInterceptor implements Interceptor {
  private static final Logger logger = LoggerFactory.getLogger(AutowireInterceptor.class);
  /**
   * Spring Context对象
   */
  private WebApplicationContext springContext;
  /**
   * Field-name endings that mark candidates; while this is empty, no field qualifies.
   */
  private Set<String> beanSuffixSet = new HashSet<String>();
  private Map<Field, Boolean> fieldMap = new HashMap<Field, Boolean>();
  /**
   * Per-action-class cache shared across concurrent requests; only non-empty lists are stored.
   */
  private ConcurrentMap<Class<?>, List<Field>> class2FieldsMap = new ConcurrentHashMap<Class<?>, List<Field>>();

  /**
   * Each call adds one more suffix rather than replacing the previous one.
   */
  public void setBeanSuffix(String beanSuffix) {
    this.beanSuffixSet.add(beanSuffix);
  }

  @Override
  public void init() {
    springContext = WebApplicationContextUtils.getRequiredWebApplicationContext(ActionContext
        .getServletContext());
  }

  @Override
  public void destroy() {
    beanSuffixSet.clear();
    beanSuffixSet = null;
    fieldMap.clear();
    fieldMap = null;
  }

  @Override
  public String intercept(ActionInvoker actionInvoker) throws Exception {
    long time = System.currentTimeMillis();
    Class<?> actionClass = actionInvoker.getActionInstance().getClass();
    List<Field> fields = class2FieldsMap.get(actionClass);
    if (null == fields) {
      List<Field> newFields = new ArrayList<Field>();
      Field[] _fields = actionClass.getDeclaredFields();
      if (null != _fields) {
        for (Field f : _fields) {
          if (isFieldInjectable(actionClass, f)) {
            newFields.add(f);
          }
        }
      }
      Class<?> parent = actionClass.getSuperclass();
      // Walks every superclass up to Object, but setter checks still use the concrete action
      // class.
      while (parent != null && !parent.equals(Object.class)) {
        Field[] fs = parent.getDeclaredFields();
        if (null != fs) {
          for (Field f : fs) {
            if (isFieldInjectable(actionClass, f)) {
              newFields.add(f);
            }
          }
        }
        parent = parent.getSuperclass();
      }
      // Classes with no qualifying fields are not cached, so their scan repeats on each request.
      if (newFields.isEmpty()) {
        fields = Collections.emptyList();
      } else {
        // If another thread cached a list first, that list is used and this one is discarded.
        fields = class2FieldsMap.putIfAbsent(actionClass, newFields);
        if (null == fields) {
          fields = newFields;
        }
      }
    }
    if (!fields.isEmpty()) {
      for (Field field : fields) {
        // Injection happens on every request, so beans are looked up again each time.
        injectBean(actionInvoker, field);
      }
      logger.debug("Action[{}] autowire bean elapsed {} ms", actionClass,
          (System.currentTimeMillis() - time));
    }
    return actionInvoker.invoke();
  }

  private void injectBean(ActionInvoker actionInvoker, Field beanField) {
    // A single bean of the field's type is used whatever its name; with several, the field name
    // must be a bean name, e.g. field orderService picks the bean named orderService.
    Map<String, ?> beans = springContext.getBeansOfType(beanField.getType());
    if (beans.isEmpty()) {
      throw new ActionException("Could not find spring beans of " + beanField.getType());
    }
    String beanName = beanField.getName();
    Object bean = null;
    if (beans.size() == 1) {
      bean = beans.entrySet().iterator().next().getValue();
    } else {
      try {
        bean = springContext.getBean(beanName);
      } catch (Exception e) {
        throw new ActionException(e);
      }
    }
    try {
      // Needed for private fields, since injection writes the field directly and never calls the
      // setter.
      beanField.setAccessible(true);
      beanField.set(actionInvoker.getActionInstance(), bean);
      if (logger.isDebugEnabled()) {
        logger.debug("Field[{}.{}] inject bean[{}]",
            actionInvoker.getActionInstance().getClass().getSimpleName(), beanName, bean);
      }
    } catch (Exception e) {
      throw new ActionException("Could not autowire action[" +
          actionInvoker.getActionPackage().getName() + "."
          + actionInvoker.getServiceMapping().getName() + "]-" + beanName, e);
    }
  }

  private boolean isFieldInjectable(Class<?> actionClass, Field field) {
    String actionClassName = actionClass.getSimpleName();
    boolean isFieldNameMatch = false;
    for (String beanSuffix : beanSuffixSet) {
      if (field.getName().endsWith(beanSuffix)) {
        isFieldNameMatch = true;
        logger.trace("Field[{}.{}] matched bean injection pattern[{}]",
            actionClassName,
            field.getName(), beanSuffix);
        break;
      }
    }
    if (!isFieldNameMatch) {
      return false;
    }
    boolean isFieldInjectable = false;
    // Only the presence of @Resource counts; its name attribute is not read.
    if (field.isAnnotationPresent(Resource.class)) {
      logger.trace("Field[{}.{}] use annotation for bean injection", actionClassName,
          field.getName());
      isFieldInjectable = true;
    } else {
      try {
        String fieldName = field.getName();
        // setter名称为set加首字母大写的字段名，参数为字段类型
        String setterName = "set" + Character.toUpperCase(fieldName.charAt(0)) + fieldName.substring(1);
        // getMethod finds only public methods, including inherited ones, and throws when none
        // matches, which the catch turns into not injectable.
        if (actionClass.getMethod(setterName, field.getType()) != null) {
          logger.trace("Field[{}.{}] use setter for bean injection", actionClassName,
              field.getName());
          isFieldInjectable = true;
        }
      } catch (Exception e) {
        // do nothing
      }
    }
    if (isFieldInjectable == false) {
      logger.trace("Field[{}.{}] will not be injected because of no annotation or setter",
          actionClassName, field.getName());
    }
    return isFieldInjectable;
  }
}
