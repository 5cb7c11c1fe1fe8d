/*
 * Robolectric as the Android host. OpenCV's, PDFBox's and JmDNS's classes stay with the JVM's own
 * class loader, so that OpenCV's natives bind to them and no Android class is needed to load them.
 */
package com.example.host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class HostRunner extends RobolectricTestRunner {
    private static final String[] JVM_PACKAGES = {"nu.pattern.", "org.opencv.core.", "org.opencv.imgproc.",
            "org.opencv.photo.", "org.opencv.utils.", "org.apache.pdfbox.", "org.apache.fontbox.", "javax.jmdns."};

    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        InstrumentationConfiguration.Builder builder =
                new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
        for (String name : JVM_PACKAGES) {
            builder.doNotAcquirePackage(name);
        }
        return builder.build();
    }
}
