/*
 * Supplies the Uploader. On each get() it obtains a context, event store, scheduler config and
 * SchedulingConfigModule from four raw providers, then passes them to
 * SchedulingModule.createUploader. A null result is rejected.
 */
package scheduling;

import inject.Provider;

import android.content.Context;

import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.dagger.internal.Preconditions;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import config.SchedulingConfigModule;

import persistence.EventStore;

import upload.Uploader;

public final class Uploader_Factory implements Factory {
  private final Provider contextProvider;

  private final Provider eventStoreProvider;

  private final Provider configProvider;

  /**
   * get() casts this provider's value to SchedulingConfigModule, so it must yield that type.
   */
  private final Provider synchronizationProvider;

  public Uploader_Factory(
      Provider contextProvider,
      Provider eventStoreProvider,
      Provider configProvider,
      Provider synchronizationProvider) {
    this.contextProvider = contextProvider;
    this.eventStoreProvider = eventStoreProvider;
    this.configProvider = configProvider;
    this.synchronizationProvider = synchronizationProvider;
  }

  @Override
  public Uploader get() {
    // Each cast fails with a ClassCastException if a provider returns another type.
    return provideUploader(
        (Context) contextProvider.get(),
        (EventStore) eventStoreProvider.get(),
        (SchedulerConfig) configProvider.get(),
        (SchedulingConfigModule) synchronizationProvider.get());
  }

  /**
   * Static wrapper around the constructor, taking the providers in the same order.
   */
  public static Uploader_Factory create(
      Provider contextProvider,
      Provider eventStoreProvider,
      Provider configProvider,
      Provider synchronizationProvider) {
    return new Uploader_Factory(
        contextProvider, eventStoreProvider, configProvider, synchronizationProvider);
  }

  public static Uploader provideUploader(
      Context context,
      EventStore eventStore,
      SchedulerConfig config,
      SchedulingConfigModule configModule) {
    // checkNotNull throws with the given message when createUploader returns null.
    return (Uploader)
        Preconditions.checkNotNull(
            SchedulingModule.createUploader(context, eventStore, config, configModule),
            "Cannot return null from a non-@Nullable @Provides method");
  }
}
