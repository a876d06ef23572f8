/*
 * Builds the scheduling Uploader as a DefaultUploader from the given context, event store and
 * scheduler config.
 */
package scheduling;

import android.content.Context;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import persistence.EventStore;

import upload.DefaultUploader;
import upload.Uploader;

import config.SchedulingConfigModule;

public abstract class SchedulingModule {
    static Uploader createUploader(Context context, EventStore eventStore, SchedulerConfig config,
                                   SchedulingConfigModule configModule){
        return new DefaultUploader(context, eventStore, config);
    }
}
