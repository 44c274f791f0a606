package com.prilevio.guitarpro.testsupport;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Named;

import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.ClassInstrumentor;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.pluginapi.Sdk;

/**
 * Robolectric's class loader for each sandbox (registered in META-INF/services, so every test
 * uses it), which gives each sandbox its own copy of a JNI library. The JVM binds a library file
 * to the first class loader that loads it, and Robolectric loads the app's classes (with their
 * System.loadLibrary calls) once per sandbox: with a copy each, every sandbox can load them.
 */
public class NativeLibrarySandboxClassLoader extends AndroidSandbox.SdkSandboxClassLoader {

    private final Map<String, String> copies = new HashMap<>();
    private Path copyDir;

    public NativeLibrarySandboxClassLoader(InstrumentationConfiguration config,
            @Named("runtimeSdk") Sdk runtimeSdk, ClassInstrumentor classInstrumentor) {
        super(config, runtimeSdk, classInstrumentor);
    }

    @Override
    protected synchronized String findLibrary(String libname) {
        String copy = copies.get(libname);
        if (copy != null) {
            return copy;
        }
        String fileName = System.mapLibraryName(libname);
        for (String dir : System.getProperty("java.library.path", "").split(File.pathSeparator)) {
            File library = new File(dir, fileName);
            if (!dir.isEmpty() && library.isFile()) {
                try {
                    if (copyDir == null) {
                        copyDir = Files.createTempDirectory("sandbox-jni");
                        copyDir.toFile().deleteOnExit();
                    }
                    Path target = copyDir.resolve(fileName);
                    Files.copy(library.toPath(), target, StandardCopyOption.REPLACE_EXISTING);
                    target.toFile().deleteOnExit();
                    copies.put(libname, target.toString());
                    return target.toString();
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return null;
    }
}
