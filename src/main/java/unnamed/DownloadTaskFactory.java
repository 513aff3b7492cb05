/*
 * Builds a DownloadTask for one DownloadRequest: it derives a model key from the request name,
 * resolves that model through ModelManager, and wires a NetworkDownloader and the injected
 * collaborators into the task. The fields are set once and shared by every task this factory
 * creates.
 */
package unnamed;

import android.app.DownloadManager;
import android.content.Context;

import com.google.android.gms.internal.mlkit_translate.zznv;

public final class DownloadTaskFactory {
    public final DownloadClient client;
    public final Context context;
    public final ModelManager manager;
    public final DownloadNotifier notifier;
    public final DownloadExecutor executor;
    public final DownloadSettings settings;

    public DownloadTaskFactory(DownloadClient client, Context context, ModelManager manager, DownloadNotifier notifier, DownloadExecutor executor, DownloadSettings settings) {
        this.client = client;
        this.context = context;
        this.manager = manager;
        this.notifier = notifier;
        this.executor = executor;
        this.settings = settings;
    }

    public final DownloadTask create(DownloadRequest request) {
        // The name must contain an underscore: "ab_cd_ef" splits to [ab, cd, ef] and only the
        // first two pieces are used, while a name with no underscore makes split[1] throw
        // ArrayIndexOutOfBoundsException.
        String[] split = request.getName().split("_");
        zznv modelOptions = new zznv();
        modelOptions.a(split[0]);
        modelOptions.b(split[1]);
        TranslateModel translateModel = this.manager.getModel(modelOptions.c());
        NetworkDownloader networkDownloader = new NetworkDownloader(this.client, request, null, this.executor, new ModelSource(this.client, ModelTypes.of(request.getModelType())));
        return new DownloadTask(this.context, networkDownloader, request, this.notifier, translateModel, new ModelFileHelper(translateModel), (DownloadManager) this.context.getSystemService("download"), this.executor, this.settings, new DownloadState());
    }
}
