/*
 * Supplies a SchedulerConfig by taking a SchedulingConfigModule from its provider and passing it
 * to SchedulerConfigProvider.provideConfig, rejecting a null result.
 */
package scheduling;

import inject.Provider;

import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.dagger.internal.Preconditions;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import config.SchedulingConfigModule;

public final class SchedulerConfig_Factory implements Factory {
  private final Provider configProvider;

  public SchedulerConfig_Factory(Provider configProvider) {
    this.configProvider = configProvider;
  }

  @Override
  public SchedulerConfig get() {
    return provideSchedulerConfig((SchedulingConfigModule) configProvider.get());
  }

  public static SchedulerConfig_Factory create(Provider configProvider) {
    return new SchedulerConfig_Factory(configProvider);
  }

  /**
   * checkNotNull throws with the given message when provideConfig returns null, so callers never
   * receive null.
   */
  public static SchedulerConfig provideSchedulerConfig(SchedulingConfigModule config) {
    return (SchedulerConfig)
        Preconditions.checkNotNull(
            SchedulerConfigProvider.provideConfig(config),
            "Cannot return null from a non-@Nullable @Provides method");
  }
}
