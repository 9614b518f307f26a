package com.zendanix.app.sessions;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class WarmSshConnections_Factory implements Factory<WarmSshConnections> {
  @Override
  public WarmSshConnections get() {
    // Each call builds a new WarmSshConnections; this factory caches nothing.
    return newInstance();
  }

  public static WarmSshConnections_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static WarmSshConnections newInstance() {
    return new WarmSshConnections();
  }

  // Lazy holder idiom: the JVM creates INSTANCE once, thread-safely, the first time create()
  // touches this class.
  private static final class InstanceHolder {
    static final WarmSshConnections_Factory INSTANCE = new WarmSshConnections_Factory();
  }
}
