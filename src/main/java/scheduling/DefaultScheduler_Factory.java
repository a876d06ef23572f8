/*
 * Implements the datatransport dagger Factory for DefaultScheduler. It keeps five providers, and
 * on each get() it asks every provider for a value, casts each one to its parameter type and
 * builds a new scheduler through newInstance. create is a static wrapper around the constructor.
 */
package scheduling;

import inject.Provider;

import backends.BackendRegistry;

import com.google.android.datatransport.runtime.dagger.internal.Factory;

import persistence.EventStore;

import synchronization.SynchronizationGuard;

import upload.Uploader;

import java.util.concurrent.Executor;

public final class DefaultScheduler_Factory implements Factory {
  /**
   * The providers are raw, so their values are only typed by the casts in get().
   */
  private final Provider executorProvider;

  private final Provider backendRegistryProvider;

  private final Provider uploaderProvider;

  private final Provider eventStoreProvider;

  private final Provider guardProvider;

  public DefaultScheduler_Factory(
      Provider executorProvider,
      Provider backendRegistryProvider,
      Provider uploaderProvider,
      Provider eventStoreProvider,
      Provider guardProvider) {
    this.executorProvider = executorProvider;
    this.backendRegistryProvider = backendRegistryProvider;
    this.uploaderProvider = uploaderProvider;
    this.eventStoreProvider = eventStoreProvider;
    this.guardProvider = guardProvider;
  }

  @Override
  public DefaultScheduler get() {
    // A provider that returns the wrong type fails here with a ClassCastException.
    return newInstance(
        (Executor) executorProvider.get(),
        (BackendRegistry) backendRegistryProvider.get(),
        (Uploader) uploaderProvider.get(),
        (EventStore) eventStoreProvider.get(),
        (SynchronizationGuard) guardProvider.get());
  }

  public static DefaultScheduler_Factory create(
      Provider executorProvider,
      Provider backendRegistryProvider,
      Provider uploaderProvider,
      Provider eventStoreProvider,
      Provider guardProvider) {
    return new DefaultScheduler_Factory(
        executorProvider,
        backendRegistryProvider,
        uploaderProvider,
        eventStoreProvider,
        guardProvider);
  }

  /**
   * Builds a scheduler directly from ready values, bypassing the providers.
   */
  public static DefaultScheduler newInstance(
      Executor executor,
      BackendRegistry backendRegistry,
      Uploader uploader,
      EventStore eventStore,
      SynchronizationGuard guard) {
    return new DefaultScheduler(executor, backendRegistry, uploader, eventStore, guard);
  }
}
