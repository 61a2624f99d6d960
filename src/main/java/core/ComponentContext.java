package core;

import java.util.HashMap;
import java.util.Map;

/** The registry of shared components: one instance per class, made on first use. */
public final class ComponentContext {

  private static final ComponentContext INSTANCE = new ComponentContext();

  private final Map<Class<?>, Object> components = new HashMap<>();

  private ComponentContext() {}

  public static ComponentContext getInstance() {
    return INSTANCE;
  }

  /** Gets the component of the given class, making it with its no-argument constructor if needed. */
  public synchronized <T> T get(Class<T> type) {
    Object component = components.get(type);
    if (component == null) {
      try {
        component = type.getDeclaredConstructor().newInstance();
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException("Cannot make component " + type.getName(), e);
      }
      components.put(type, component);
    }
    return type.cast(component);
  }
}
