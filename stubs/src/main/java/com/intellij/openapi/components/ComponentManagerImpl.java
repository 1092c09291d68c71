// Stand-in for the host IDE's service container: creates each service lazily, once, through a
// constructor taking this container (project, module) or no argument.
package com.intellij.openapi.components;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolderBase;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class ComponentManagerImpl extends UserDataHolderBase implements ComponentManager, Disposable {
  private final Map<Class<?>, Object> services = new LinkedHashMap<>();
  private volatile boolean disposed;

  /**
   * Any class with a usable constructor is created and cached on first request, whereas the
   * platform returns null for a class that is neither registered nor a light service.
   */
  @Override
  public <T> T getService(Class<T> serviceClass) {
    synchronized (services) {
      Object service = services.get(serviceClass);
      if (service == null) {
        service = create(serviceClass);
        services.put(serviceClass, service);
      }
      return serviceClass.cast(service);
    }
  }

  /** Registers a ready instance of a service, as the host does for a test or a preloaded service. */
  public <T> void registerService(Class<T> serviceClass, T instance) {
    synchronized (services) {
      services.put(serviceClass, instance);
    }
  }

  private Object create(Class<?> implementation) {
    try {
      for (Constructor<?> constructor : implementation.getDeclaredConstructors()) {
        Class<?>[] types = constructor.getParameterTypes();
        if (types.length == 1 && types[0].isInstance(this)) {
          constructor.setAccessible(true);
          return constructor.newInstance(this);
        }
      }
      Constructor<?> constructor = implementation.getDeclaredConstructor();
      constructor.setAccessible(true);
      return constructor.newInstance();
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot create service " + implementation.getName(), e);
    }
  }

  @Override
  public boolean isDisposed() {
    return disposed;
  }

  @Override
  public void dispose() {
    disposed = true;
    List<Object> created;
    synchronized (services) {
      created = new ArrayList<>(services.values());
    }
    for (Object service : created) {
      if (service instanceof Disposable) ((Disposable)service).dispose();
    }
  }
}
