/*
 * Boots one OSGi Connect framework inside the test JVM and serves every bundle it installs from
 * the test class path. start finds the class path jars that carry a Bundle-SymbolicName, including
 * those listed in a launcher jar's Class-Path. It records each location's root in rootsByLocation,
 * installs those jars plus the program under the location PROGRAM, and starts the STARTED bundles
 * in list order. The framework then calls connect for each location, which answers with JarContent
 * for a jar or ProgramContent for the program's classes and resources, and both hand out this
 * class's own loader. getBundle maps a class back to its bundle by comparing its code source with
 * the recorded roots, so the static framework and rootsByLocation must be filled by start before
 * either callback gives answers.
 */
package com.prilevan.permissionanalyzer.application;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;

import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.connect.ConnectContent;
import org.osgi.framework.connect.ConnectFrameworkFactory;
import org.osgi.framework.connect.ConnectModule;
import org.osgi.framework.connect.FrameworkUtilHelper;
import org.osgi.framework.connect.ModuleConnector;
import org.osgi.framework.launch.Framework;

/**
 * Test support: runs the Equinox framework in the test JVM with OSGi Connect, so the platform bundles
 * (runtime, preferences, registry, jobs) and the program itself are bundles whose classes are the ones on
 * the test class path. The program's own Activator is started by the framework as at run time, and
 * Platform, InstanceScope and FileLocator answer as they do in the running program. One framework per JVM.
 */
public final class OsgiTestRuntime implements ModuleConnector, FrameworkUtilHelper {

    /** Bundle symbolic name of the program (the one its plugin.xml and e4xmi name). */
    static final String PROGRAM = "com.prilevan.permissionanalyzer";

    /** Bundles started in this order; they and the bundles they require must be on the class path. */
    private static final List<String> STARTED = List.of("org.apache.felix.scr", "org.eclipse.equinox.common",
            "org.eclipse.equinox.registry", "org.eclipse.equinox.preferences", "org.eclipse.core.jobs",
            "org.eclipse.core.contenttype", "org.eclipse.equinox.app", "org.eclipse.core.runtime", PROGRAM);

    /**
     * Set once by start and never cleared; every later call of start skips setup and only looks up
     * the program bundle.
     */
    private static Framework framework;
    /**
     * Maps each install location to the jar or folder it is served from. It is filled before
     * installBundle because the framework calls connect for a location while installing it.
     * Insertion order decides which location getBundle returns when two locations share a root,
     * and the program folder goes in first.
     */
    private static final Map<String, Path> rootsByLocation = new LinkedHashMap<>();

    /**
     * Starts the framework once in a fresh folder, after the display the program's windows open on (the test thread
     * is the UI thread).
     */
    public static BundleContext startWithDisplay() throws Exception {
        // Creating the default display first makes the calling thread its UI thread before any
        // bundle is started.
        Display.getDefault();
        // Each call makes a new temp folder, but only the first call's folder is used, since start
        // does no setup once framework is set.
        return start(Files.createTempDirectory("osgi"));
    }

    /**
     * Starts the framework once, with its instance (workspace), install and configuration areas in
     * {@code workDir}, and returns the program bundle's context.
     */
    public static synchronized BundleContext start(Path workDir) throws Exception {
        // The synchronized method plus this null check make setup run once per JVM; callers after
        // the first get the existing program context, and their workDir is ignored.
        if (framework == null) {
            Map<String, String> config = new HashMap<>();
            config.put("org.osgi.framework.storage", workDir.resolve("framework").toString());
            // onFirstInit wipes the framework storage when the framework is first initialized, so
            // a reused folder does not bring back bundles from an earlier run.
            config.put("org.osgi.framework.storage.clean", "onFirstInit");
            config.put("osgi.instance.area", workDir.resolve("workspace").toUri().toString());
            config.put("osgi.install.area", workDir.resolve("install").toUri().toString());
            config.put("osgi.user.area", workDir.resolve("user").toUri().toString());
            // Only the install folder is created here; the other areas are passed to the framework
            // as URIs.
            Files.createDirectories(workDir.resolve("install"));

            // The first Connect framework factory found through ServiceLoader is used; with none
            // on the class path, setup fails with IllegalStateException.
            ConnectFrameworkFactory factory = ServiceLoader.load(ConnectFrameworkFactory.class).findFirst()
                    .orElseThrow(() -> new IllegalStateException("no OSGi Connect framework on the class path"));
            // A new instance is passed as the ModuleConnector, so every install reaches connect
            // below, which reads the static map rather than instance state.
            framework = factory.newFramework(config, new OsgiTestRuntime());
            framework.start();
            BundleContext system = framework.getBundleContext();

            // Maps a symbolic name to its class path entry. The first jar seen for a name wins, so
            // an earlier class path entry shadows a later copy, and the org.eclipse.osgi jar is
            // never installed as a bundle.
            Map<String, String> bundleJars = new HashMap<>();
            for (String entry : classPath()) {
                String name = symbolicName(Paths.get(entry));
                if (name != null && !name.equals("org.eclipse.osgi") && !bundleJars.containsKey(name)) {
                    bundleJars.put(name, entry);
                }
            }
            // The program is served from the folder its Activator class was loaded from, under the
            // location PROGRAM rather than a path, so connect can tell it apart and give it
            // ProgramContent.
            Path programRoot = codeRoot(Activator.class);
            rootsByLocation.put(PROGRAM, programRoot);
            // This overwrites any jar entry under the program's name, so the program is never
            // installed from a jar.
            bundleJars.put(PROGRAM, PROGRAM);

            List<Bundle> installed = new ArrayList<>();
            // Install order follows HashMap order; the start order is fixed only by the STARTED
            // loop below.
            for (Map.Entry<String, String> e : bundleJars.entrySet()) {
                if (!e.getKey().equals(PROGRAM)) {
                    rootsByLocation.put(e.getValue(), Paths.get(e.getValue()));
                }
                installed.add(system.installBundle(e.getValue()));
            }
            // The outer loop over STARTED gives the start order. Installed bundles not named in
            // STARTED are left unstarted, and a name with no installed bundle is passed over.
            // START_TRANSIENT is given without START_ACTIVATION_POLICY, so a lazy bundle such as
            // the program is started at once.
            for (String name : STARTED) {
                for (Bundle b : installed) {
                    if (name.equals(b.getSymbolicName())) {
                        b.start(Bundle.START_TRANSIENT);
                    }
                }
            }
        }
        // The bundle is looked up on every call, so a repeated start returns the same program
        // context.
        return program().getBundleContext();
    }

    /** The class path the tests run with: that of the loader of this class (a launcher may use its own). */
    private static List<String> classPath() throws URISyntaxException {
        List<String> entries = new ArrayList<>();
        // Walks the loader and then its parents. Only URLClassLoader instances expose URLs, and
        // only file URLs become paths, each followed at once by the entries of its manifest
        // Class-Path.
        for (ClassLoader l = OsgiTestRuntime.class.getClassLoader(); l != null; l = l.getParent()) {
            if (l instanceof URLClassLoader) {
                for (URL url : ((URLClassLoader) l).getURLs()) {
                    if ("file".equals(url.getProtocol())) {
                        entries.add(Paths.get(url.toURI()).toString());
                        entries.addAll(manifestClassPath(Paths.get(url.toURI())));
                    }
                }
            }
        }
        // java.class.path is appended after the loader entries, so the same jar can appear twice;
        // start keeps the first jar for each symbolic name.
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            entries.add(entry);
            entries.addAll(manifestClassPath(Paths.get(entry)));
        }
        return entries;
    }

    /** The Class-Path of a launcher jar (as Surefire's manifest-only jar holds the test class path). */
    private static List<String> manifestClassPath(Path jar) {
        List<String> entries = new ArrayList<>();
        // Folders, missing files and names not ending in .jar give an empty list.
        if (!jar.toString().endsWith(".jar") || !Files.isRegularFile(jar)) {
            return entries;
        }
        try (JarFile jf = new JarFile(jar.toFile())) {
            Manifest mf = jf.getManifest();
            String classPath = mf == null ? null : mf.getMainAttributes().getValue("Class-Path");
            if (classPath != null) {
                // The Class-Path value is split on whitespace, and each token is resolved as a URL
                // relative to the jar itself. For example, lib/a.jar in /t/boot.jar becomes
                // /t/lib/a.jar, and tokens that resolve to a non-file URL are dropped.
                for (String url : classPath.trim().split("\\s+")) {
                    URL u = new URL(jar.toUri().toURL(), url);
                    if ("file".equals(u.getProtocol())) {
                        entries.add(Paths.get(u.toURI()).toString());
                    }
                }
            }
        } catch (IOException | URISyntaxException | IllegalArgumentException e) {
            // not a launcher jar
        }
        return entries;
    }

    /**
     * Scans the installed bundles for the program's symbolic name and throws if it is missing;
     * start must have run first, since framework is read directly.
     */
    static Bundle program() {
        for (Bundle b : framework.getBundleContext().getBundles()) {
            if (PROGRAM.equals(b.getSymbolicName())) {
                return b;
            }
        }
        throw new IllegalStateException("program bundle not installed");
    }

    /**
     * Returns the Bundle-SymbolicName without its directives, so a header of a.b;singleton:=true
     * gives a.b. It returns null for a folder, a non-jar, an unreadable jar or a manifest without
     * that header.
     */
    private static String symbolicName(Path jar) {
        if (!jar.toString().endsWith(".jar") || !Files.isRegularFile(jar)) {
            return null;
        }
        try (JarFile jf = new JarFile(jar.toFile())) {
            Manifest mf = jf.getManifest();
            String bsn = mf == null ? null : mf.getMainAttributes().getValue("Bundle-SymbolicName");
            return bsn == null ? null : bsn.split(";")[0].trim();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Returns the jar file or class folder a class was loaded from; getBundle finds a bundle only
     * when this Path equals a root recorded in start.
     */
    private static Path codeRoot(Class<?> c) throws URISyntaxException {
        return Paths.get(c.getProtectionDomain().getCodeSource().getLocation().toURI());
    }

    // --- ModuleConnector: every installed location is served from the class path ---

    @Override
    public void initialize(File storage, Map<String, String> configuration) {
    }

    /**
     * A location not recorded in start gets an empty answer, which leaves it to the framework's
     * own handling. The lambda builds new content each time the module's content is asked for.
     */
    @Override
    public Optional<ConnectModule> connect(String location) {
        Path root = rootsByLocation.get(location);
        if (root == null) {
            return Optional.empty();
        }
        return Optional.of(() -> PROGRAM.equals(location) ? new ProgramContent(root) : new JarContent(root));
    }

    /**
     * No extra activator is added to the framework.
     */
    @Override
    public Optional<BundleActivator> newBundleActivator() {
        return Optional.empty();
    }

    // --- FrameworkUtilHelper: a class on the class path belongs to the bundle made from its jar or folder ---

    @Override
    public Optional<Bundle> getBundle(Class<?> classFromBundle) {
        // Before start, or for a class without a code source, no bundle is claimed.
        if (framework == null || classFromBundle.getProtectionDomain().getCodeSource() == null) {
            return Optional.empty();
        }
        try {
            Path root = codeRoot(classFromBundle);
            // The first recorded location whose root equals the class's root is used. ofNullable
            // covers a recorded location with no installed bundle.
            for (Map.Entry<String, Path> e : rootsByLocation.entrySet()) {
                if (e.getValue().equals(root)) {
                    return Optional.ofNullable(framework.getBundleContext().getBundle(e.getKey()));
                }
            }
        } catch (URISyntaxException | IllegalStateException e) {
            // A code source that is not a valid URI, or a framework whose lookup throws
            // IllegalStateException, gives no bundle rather than an error.
            return Optional.empty();
        }
        return Optional.empty();
    }

    /** Content of a bundle jar on the class path; its classes come from the class path's loader. */
    private static final class JarContent implements ConnectContent {
        private final Path jar;
        /**
         * Set by open and closed by close. getEntries, getEntry and the entries' streams use it,
         * so they work only between those two calls.
         */
        private JarFile file;

        JarContent(Path jar) {
            this.jar = jar;
        }

        @Override
        public Optional<Map<String, String>> getHeaders() {
            // Empty headers make the framework read the jar's own manifest.
            return Optional.empty();
        }

        @Override
        public Iterable<String> getEntries() throws IOException {
            return file.stream().map(ZipEntry::getName).collect(Collectors.toList());
        }

        @Override
        public Optional<ConnectEntry> getEntry(String path) {
            ZipEntry entry = file.getEntry(path);
            if (entry == null) {
                return Optional.empty();
            }
            return Optional.of(new ConnectEntry() {
                @Override
                public String getName() {
                    return entry.getName();
                }

                @Override
                public long getContentLength() {
                    // This is the size recorded in the jar, and ZipEntry gives -1 when it is
                    // unknown.
                    return entry.getSize();
                }

                @Override
                public long getLastModified() {
                    return entry.getTime();
                }

                @Override
                public InputStream getInputStream() throws IOException {
                    return file.getInputStream(entry);
                }
            });
        }

        @Override
        public Optional<ClassLoader> getClassLoader() {
            // Classes load through this class's own loader rather than from the jar, so a class is
            // the same whether reached from the tests or from a bundle.
            return Optional.of(OsgiTestRuntime.class.getClassLoader());
        }

        @Override
        public void open() throws IOException {
            file = new JarFile(jar.toFile());
        }

        @Override
        public void close() throws IOException {
            file.close();
        }
    }

    /**
     * The program as a bundle: its compiled classes plus its resources (plugin.xml, e4xmi, icons), with the
     * headers that matter here (name, version, activator).
     */
    private static final class ProgramContent implements ConnectContent {
        /**
         * The classes folder comes first, then a separate resources folder if one is found.
         * getEntry searches in this order, so a path present in both is served from the classes
         * folder.
         */
        private final List<Path> roots = new ArrayList<>();

        ProgramContent(Path classes) {
            roots.add(classes);
            // The resources root is the parent of plugin.xml as the test loader finds it. It is
            // used only when it is a plain folder and differs from the classes folder.
            URL resources = OsgiTestRuntime.class.getResource("/plugin.xml");
            if (resources != null && "file".equals(resources.getProtocol())) {
                try {
                    Path resourceRoot = Paths.get(resources.toURI()).getParent();
                    if (!resourceRoot.equals(classes)) {
                        roots.add(resourceRoot);
                    }
                } catch (URISyntaxException e) {
                    // resources then come from the classes folder only
                }
            }
        }

        @Override
        public Optional<Map<String, String>> getHeaders() {
            // These headers are built here because the program's classes folder carries none.
            // Require-Bundle pulls in the runtime bundle, and DynamicImport-Package * lets the
            // program wire to any exported package when it first needs one.
            Map<String, String> headers = new HashMap<>();
            headers.put("Bundle-ManifestVersion", "2");
            headers.put("Bundle-SymbolicName", PROGRAM + ";singleton:=true");
            headers.put("Bundle-Version", "1.0.0");
            headers.put("Bundle-Activator", Activator.class.getName());
            headers.put("Bundle-ActivationPolicy", "lazy");
            headers.put("Require-Bundle", "org.eclipse.core.runtime");
            headers.put("DynamicImport-Package", "*");
            return Optional.of(headers);
        }

        @Override
        public Iterable<String> getEntries() throws IOException {
            // Lists every file and folder below each root as a slash path relative to it, with
            // folders ending in a slash; for example a root holding icons/app.png gives icons/ and
            // icons/app.png. A path under both roots is listed twice.
            List<String> names = new ArrayList<>();
            for (Path root : roots) {
                try (Stream<Path> walk = Files.walk(root)) {
                    walk.filter(p -> !p.equals(root)).forEach(p -> names.add(
                            root.relativize(p).toString().replace(File.separatorChar, '/') + (Files.isDirectory(p) ? "/" : "")));
                }
            }
            return names;
        }

        @Override
        public Optional<ConnectEntry> getEntry(String path) {
            for (Path root : roots) {
                // The bundle path is resolved against each root in turn; Files.exists is also true
                // for folders, so a folder path yields an entry too.
                Path p = root.resolve(path);
                if (Files.exists(p)) {
                    return Optional.of(new ConnectEntry() {
                        @Override
                        public String getName() {
                            return path;
                        }

                        @Override
                        public long getContentLength() {
                            return p.toFile().length();
                        }

                        @Override
                        public long getLastModified() {
                            return p.toFile().lastModified();
                        }

                        @Override
                        public InputStream getInputStream() throws IOException {
                            return Files.newInputStream(p);
                        }
                    });
                }
            }
            return Optional.empty();
        }

        @Override
        public Optional<ClassLoader> getClassLoader() {
            // This is the same loader the jar bundles use, so program classes seen by the tests
            // and by the framework are identical.
            return Optional.of(OsgiTestRuntime.class.getClassLoader());
        }

        @Override
        public void open() {
        }

        @Override
        public void close() {
        }
    }
}
