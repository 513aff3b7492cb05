/*
 * Builds camera capture requests and matching result descriptors around a single image pipeline.
 * The constructor runs on the main thread and chains the image pipeline's output through the
 * surface processor into the request queue. createBundles reads the camera config once and pairs a
 * CaptureBundle, holding one request per capture stage, with a ResultBundle copying the caller's
 * output settings. Every request and the session builder target the same pipeline surface, and
 * release tears down the pipeline, processor and queue in that order.
 */
package unnamed;

import android.graphics.ImageFormat;
import android.util.Size;

import androidx.camera.core.e;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

public class CaptureBuilder {
    /**
     * Static, so every instance consults the same registry when deciding whether to set the
     * rotation option.
     */
    public static final QuirksRegistry quirks = new QuirksRegistry();
    public final CaptureConfig captureConfig;
    public final CaptureRequestConfig requestConfig;
    public final ImagePipeline imagePipeline;
    public final SurfaceProcessor surfaceProcessor;
    public final RequestQueue requestQueue;
    public final ImagePipeline.Build imagePipelineConfig;

    public CaptureBuilder(CaptureConfig captureConfig, Size size) {
        // Construction and most public methods must run on the main thread; only
        // createCaptureBundle, createResultBundle, createSessionBuilder, getJpegQuality and
        // getCameraConfig skip this check.
        Threads.checkMainThread();
        this.captureConfig = captureConfig;
        this.requestConfig = CaptureRequestConfig.Builder.createFrom(captureConfig).build();
        imagePipeline = new ImagePipeline();
        surfaceProcessor = new SurfaceProcessor();
        // Takes the config's executor, with the default executor passed as fallback; a null result
        // fails here with NullPointerException instead of inside the queue.
        Executor executor = captureConfig.getExecutor(CameraExecutors.defaultExecutor());
        Objects.requireNonNull(executor);
        this.requestQueue = new RequestQueue(executor);
        imagePipelineConfig = ((ImagePipeline.Build) null).of(size, captureConfig.getInputFormat());
        // Pipeline output feeds the surface processor, whose output becomes the queue's input; the
        // requests built later write into that same pipeline surface.
        this.requestQueue.setInput(this.surfaceProcessor.process(this.imagePipeline.connect(imagePipelineConfig)));
    }

    public void release() {
        Threads.checkMainThread();
        this.imagePipeline.release();
        this.surfaceProcessor.release();
        this.requestQueue.release();
    }

    /**
     * Builds one request per capture stage, in stage order; an empty stage list yields a bundle
     * with no requests.
     */
    public final CaptureBundle createCaptureBundle(CameraConfig cameraConfig, CaptureParams captureParams, CameraCallback cameraCallback) {
        List<CaptureRequestConfig> captureRequestConfigs = new ArrayList<>();
        // The config's hash code, as text, tags every request of this bundle next to the stage id,
        // so two stages of one config share this key and differ only by id.
        String cameraConfigId = String.valueOf(cameraConfig.hashCode());
        List<StageConfig> stageConfigs = cameraConfig.getCaptureStages();
        // A camera config without a stage list fails here with NullPointerException.
        Objects.requireNonNull(stageConfigs);

        for (StageConfig stageConfig : stageConfigs) {
            CaptureRequestConfig.Builder captureRequestConfig = new CaptureRequestConfig.Builder();
            captureRequestConfig.setTemplateType(requestConfig.getTemplateType());
            captureRequestConfig.addOptions(requestConfig.getOptions());
            captureRequestConfig.addCallbacks(captureParams.getCallbacks());
            captureRequestConfig.addSurface(imagePipelineConfig.getSurface());
            // Rotation and JPEG quality are set only when the pipeline input is JPEG; rotation
            // also depends on the shared quirks registry.
            if (imagePipelineConfig.getInputFormat() == ImageFormat.JPEG) {
                if (quirks.supportsRotationOption()) {
                    captureRequestConfig.setOption(CaptureRequestConfig.ROTATION, captureParams.getRotationDegrees());
                }
                captureRequestConfig.setOption(CaptureRequestConfig.JPEG_QUALITY, getJpegQuality(captureParams));
            }

            // Stage options, the tag and the pipeline callback are added after the shared settings
            // and the JPEG options.
            captureRequestConfig.addOptions(stageConfig.getCaptureRequestConfig().getOptions());
            captureRequestConfig.addTag(cameraConfigId, stageConfig.getId());
            captureRequestConfig.addCallback(imagePipelineConfig.getCallback());
            captureRequestConfigs.add(captureRequestConfig.build());
        }

        return new CaptureBundle(captureRequestConfigs, cameraCallback);
    }

    public final ResultBundle createResultBundle(CameraConfig cameraConfig, CaptureParams captureParams, CameraCallback cameraCallback) {
        return new ResultBundle(cameraConfig, captureParams.getOutputOptions(), captureParams.getCropRect(), captureParams.getRotationDegrees(), captureParams.getJpegQuality(), captureParams.getTransform(), cameraCallback);
    }

    /**
     * Reads the camera config once so both bundles are built from the same config object.
     */
    public BundlePair<CaptureBundle, ResultBundle> createBundles(CaptureParams captureParams, CameraCallback cameraCallback) {
        Threads.checkMainThread();
        CameraConfig cameraConfig = getCameraConfig();
        return new BundlePair<>(createCaptureBundle(cameraConfig, captureParams, cameraCallback), createResultBundle(cameraConfig, captureParams, cameraCallback));
    }

    /**
     * The session gets the same pipeline surface that each capture request targets.
     */
    public SessionConfig.Builder createSessionBuilder() {
        SessionConfig.Builder config = ((SessionConfig.Builder) null).createFrom(captureConfig);
        config.addSurface(imagePipelineConfig.getSurface());
        return config;
    }

    /**
     * Example: with an image callback set, a crop rect that coversSize accepts against the
     * pipeline size, and capture mode 0, the result is 100; any other mode gives 95; if either
     * condition fails, the caller's own quality is returned.
     */
    public int getJpegQuality(CaptureParams captureParams) {
        boolean hasJpegImage = captureParams.getImageCallback() != null;
        boolean isVirtualCamera = SizeUtils.coversSize(captureParams.getCropRect(), imagePipelineConfig.getSize());
        if (hasJpegImage && isVirtualCamera) {
            if (captureParams.getCaptureMode() == 0) {
                return 100;
            }
            return 95;
        }
        return captureParams.getJpegQuality();
    }

    public int pendingCount() {
        Threads.checkMainThread();
        return imagePipeline.getPendingCount();
    }

    /**
     * Hands the bundle to the pipeline config's result consumer on the calling main thread.
     */
    public void dispatchResult(ResultBundle resultBundle) {
        Threads.checkMainThread();
        imagePipelineConfig.getResultConsumer().accept(resultBundle);
    }

    public void setListener(e.a listener) {
        Threads.checkMainThread();
        imagePipeline.setListener(listener);
    }

    /**
     * Passes the default camera config as fallback; a null result still fails fast with
     * NullPointerException.
     */
    public final CameraConfig getCameraConfig() {
        CameraConfig cameraConfig = captureConfig.getCameraConfig(CameraConfigs.defaultConfig());
        Objects.requireNonNull(cameraConfig);
        return cameraConfig;
    }
}
