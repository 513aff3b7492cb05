/*
 * Remote model manager for custom models that stores a model context and a component looked up
 * under the key "common". Its answer to a request for downloaded models is a Task that has already
 * failed.
 */
package unnamed;

import com.google.android.gms.internal.mlkit_common.zzmq;
import com.google.android.gms.internal.mlkit_common.zznb;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Set;

public final class CustomRemoteModelManager implements RemoteModelManagerInterface {

  public final ModelManagerContext modelContext;

  public final zzmq common;

  public CustomRemoteModelManager(ModelManagerContext modelContext) {
    zzmq commonInstance = zznb.b("common");
    this.modelContext = modelContext;
    this.common = commonInstance;
  }

  @Override
  public final Task<Set<ModelInfo>> getDownloadedModels() {
    // The ModelException, with code 12, is returned inside the Task rather than thrown, so callers
    // see it only through the task's failure result.
    return Tasks.forException(new ModelException("Custom Remote model does not support listing downloaded models", 12));
  }
}
